/*
 * A subclass whose constructor sets the inherited type tag to 0, the same value as the base
 * default.
 */
package com.lorbera.micro.lesson.model;

/**
 * 问题内容
 */
public class TaskDetailContentBean extends TaskDetailBaseBean{

    public TaskDetailContentBean() {
        this.type = 0;
    }
}
