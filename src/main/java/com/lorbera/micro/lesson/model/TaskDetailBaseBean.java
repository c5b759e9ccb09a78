/*
 * Holds an int type tag that starts at 0 and is overwritten by get(int).
 */
package com.lorbera.micro.lesson.model;

public class TaskDetailBaseBean{
    int type = 0;

    public void get(int type) {
        this.type = type;
    }
}
