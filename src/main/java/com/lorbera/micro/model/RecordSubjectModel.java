/*
 * Subject a recording can be filed under: an id paired with a display name.
 */
package com.lorbera.micro.model;

/**
 * 录课可选的科目
 */
public class RecordSubjectModel {
    private String subjectId;
    private String subjectName;

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
