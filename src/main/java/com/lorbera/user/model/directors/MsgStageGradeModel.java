/*
 * A grade offered when choosing notice recipients. id and name come from the server, while checked
 * changes only through setChecked.
 */
package com.lorbera.user.model.directors;

/**
 * 发布通知时可选的年级
 */
public class MsgStageGradeModel {
    private String id;
    private String name;
    private boolean checked; // 本地选中状态

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
