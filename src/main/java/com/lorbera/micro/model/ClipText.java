/*
 * Holds three text snippets, contentOne to contentThree, as a plain bean with one getter and one
 * setter each and no checks; every value starts as null.
 */
package com.lorbera.micro.model;

public class ClipText {
    private String contentOne;
    private String contentTwo;
    private String contentThree;

    public String getContentOne() {
        return contentOne;
    }

    public void setContentOne(String contentOne) {
        this.contentOne = contentOne;
    }

    public String getContentThree() {
        return contentThree;
    }

    public void setContentThree(String contentThree) {
        this.contentThree = contentThree;
    }

    public String getContentTwo() {
        return contentTwo;
    }

    public void setContentTwo(String contentTwo) {
        this.contentTwo = contentTwo;
    }
}
