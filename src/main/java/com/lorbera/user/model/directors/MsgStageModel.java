/*
 * Plain data holder for one stage: a name, an isOpend flag and a list of MsgStageGradeModel
 * entries. All three are set and read through bean-style accessors with no checks, and the list
 * reference is stored exactly as passed.
 */
package com.lorbera.user.model.directors;

import java.util.List;

public class MsgStageModel {
    private boolean isOpend;
    private String stageName;
    private List<MsgStageGradeModel> gradeList;

    public boolean isOpend() {
        return isOpend;
    }

    public void setOpend(boolean opend) {
        isOpend = opend;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public List<MsgStageGradeModel> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<MsgStageGradeModel> gradeList) {
        this.gradeList = gradeList;
    }
}
