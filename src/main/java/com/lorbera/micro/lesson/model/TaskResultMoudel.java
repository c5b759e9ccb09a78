/*
 * Read-only holder pairing a list of AssignTaskMoudel entries with an int total count.
 */
package com.lorbera.micro.lesson.model;

import java.util.List;

/**
 * 预习任务分页结果
 */
public class TaskResultMoudel {
    private List<AssignTaskMoudel> datas;
    private int total;

    public List<AssignTaskMoudel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
