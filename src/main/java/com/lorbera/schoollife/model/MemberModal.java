/*
 * One member entry of ApplyModal: the parent name, that member's total price as a String, and the
 * sign records behind it.
 */
package com.lorbera.schoollife.model;

import java.util.ArrayList;

public class MemberModal {
    private String parentName;
    private String totalPrice;
    /**
     * Shared by reference with callers of the getter and setter.
     */
    private ArrayList<SignRecordModal> signRecordList;

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public ArrayList<SignRecordModal> getSignRecordList() {
        return signRecordList;
    }

    public void setSignRecordList(ArrayList<SignRecordModal> signRecordList) {
        this.signRecordList = signRecordList;
    }
}
