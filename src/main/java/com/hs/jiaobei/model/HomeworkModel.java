/*
 * Describes one homework item, using snake_case names for its fields and accessors. It holds ids,
 * a title, a subject, two dates kept as strings and three numeric codes, each behind a plain
 * getter and setter.
 */
package com.hs.jiaobei.model;

public class HomeworkModel {
    private String arrange_id;
    private Integer arrange_type;
    private String arrange_title;
    /**
     * Both dates are plain strings, and nothing here parses or checks their format, so ordering or
     * comparing them is up to the caller.
     */
    private String create_date;
    private String end_date;
    private String subject_id;
    /**
     * The class does not say which number means finished. It stores whatever value the setter
     * receives, or null if it receives none.
     */
    private Integer if_finish;
    private String subject_name;
    /**
     * Unlike arrange_type and if_finish, this is a primitive int, so it reads as 0 rather than
     * null when never set.
     */
    private int submit_mode;

    public String getArrange_id() {
        return arrange_id;
    }

    public void setArrange_id(String arrange_id) {
        this.arrange_id = arrange_id;
    }

    public Integer getArrange_type() {
        return arrange_type;
    }

    public void setArrange_type(Integer arrange_type) {
        this.arrange_type = arrange_type;
    }

    public String getArrange_title() {
        return arrange_title;
    }

    public void setArrange_title(String arrange_title) {
        this.arrange_title = arrange_title;
    }


    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }



    public Integer getIf_finish() {
        return if_finish;
    }

    public void setIf_finish(Integer if_finish) {
        this.if_finish = if_finish;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public int getSubmit_mode() {
        return submit_mode;
    }

    public void setSubmit_mode(int submit_mode) {
        this.submit_mode = submit_mode;
    }
}
