/*
 * One sign record with parent and child counts, price and creation date, all held as Strings. The
 * count and price names match the parameters ApiCircle.addActivitySign sends.
 */
package com.lorbera.schoollife.model;

public class SignRecordModal {

    private String childCount;
    private String createDate;
    private String parentCount;
    private String price;

    public String getChildCount() {
        return childCount;
    }

    public void setChildCount(String childCount) {
        this.childCount = childCount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getParentCount() {
        return parentCount;
    }

    public void setParentCount(String parentCount) {
        this.parentCount = parentCount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
