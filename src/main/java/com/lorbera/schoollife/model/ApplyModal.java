/*
 * Totals for an activity's sign-ups, as requested by ApiCircle.getTotalCount. The totals are
 * Strings, and memberList has one MemberModal per member.
 */
package com.lorbera.schoollife.model;

import java.util.ArrayList;

public class ApplyModal {
    private String totalChild;
    private String totalParent;
    private String totalPrice;
    /**
     * Each MemberModal carries its own signRecordList. The getter returns this list itself, not a
     * copy.
     */
    private ArrayList<MemberModal> memberList;

    public String getTotalChild() {
        return totalChild;
    }

    public void setTotalChild(String totalChild) {
        this.totalChild = totalChild;
    }

    public String getTotalParent() {
        return totalParent;
    }

    public void setTotalParent(String totalParent) {
        this.totalParent = totalParent;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public ArrayList<MemberModal> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<MemberModal> memberList) {
        this.memberList = memberList;
    }
}
