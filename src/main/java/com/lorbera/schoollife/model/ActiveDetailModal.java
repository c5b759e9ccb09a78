/*
 * Holds an activity's detail as requested by ApiCircle.getActivityDetail: sign and payment flags,
 * parent and child prices, abortTime, detail text and the sign records. Every scalar is a String,
 * so callers parse flags, prices and times themselves.
 */
package com.lorbera.schoollife.model;

import java.util.ArrayList;

public class ActiveDetailModal {
    private String ifSign;
    private String needPay;
    private String needSign;
    private String parentPrice;
    private String childPrice;
    private String abortTime;
    private String detail;
    /**
     * The getter returns this same list and the setter stores the given one. No copy is made, so
     * changes on either side show up in the model.
     */
    private ArrayList<SignRecordModal> signRecordList;

    public String getAbortTime() {
        return abortTime;
    }

    public void setAbortTime(String abortTime) {
        this.abortTime = abortTime;
    }

    public String getChildPrice() {
        return childPrice;
    }

    public void setChildPrice(String childPrice) {
        this.childPrice = childPrice;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getIfSign() {
        return ifSign;
    }

    public void setIfSign(String ifSign) {
        this.ifSign = ifSign;
    }

    public String getNeedPay() {
        return needPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = needPay;
    }

    public String getNeedSign() {
        return needSign;
    }

    public void setNeedSign(String needSign) {
        this.needSign = needSign;
    }

    public String getParentPrice() {
        return parentPrice;
    }

    public void setParentPrice(String parentPrice) {
        this.parentPrice = parentPrice;
    }

    public ArrayList<SignRecordModal> getSignRecordList() {
        return signRecordList;
    }

    public void setSignRecordList(ArrayList<SignRecordModal> signRecordList) {
        this.signRecordList = signRecordList;
    }
}
