/*
 * Mutable holder for the extra data attached to a push message: a message id, a numeric type,
 * title, role id, URL, type key, business type, a relevance string and a map of string parameters.
 * Every field has a setter, so a receiver can build the object one field at a time.
 */
package com.hs.jiaobei.model;

import java.util.Map;

/**
 * 推送消息的附加信息
 */
public class PushInfoModel {
    private String id; // 消息id
    private int type;
    private String title;
    private String role_id;
    private String url;
    private String type_key;
    /**
     * A boxed Integer, so null can mean no business type, unlike type, which defaults to 0.
     */
    private Integer businessType;
    private String relevance;
    /**
     * Keys and values are both strings; setParams stores the given map reference without copying
     * it.
     */
    private Map<String, String> params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType_key() {
        return type_key;
    }

    public void setType_key(String type_key) {
        this.type_key = type_key;
    }

    public Integer getBusinessType() {
        return businessType;
    }

    public void setBusinessType(Integer businessType) {
        this.businessType = businessType;
    }

    public String getRelevance() {
        return relevance;
    }

    public void setRelevance(String relevance) {
        this.relevance = relevance;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
