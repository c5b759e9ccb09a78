/*
 * The logged-in user: ids, token, account number, roles, push alias and tags, the school, grade
 * and class ids, and a few permission flags. Only accountNo and imageUrl have setters, and
 * imageUrl has no getter here, so every other field keeps the value it was parsed with.
 */
package com.lorbera.user.model;

import com.lorbera.user.model.UserRole;

import java.util.List;
import java.util.Set;

/**
 * 登录用户（以Gson存储在偏好设置中）
 */
public class UserModel {
    private String userId;
    private String realUserId; // 教师id
    private String token;
    private String accountNo; // 手机号
    private String imageUrl; // 头像
    private List<UserRole> roles;
    private String start_page; // 登录后进入的页面
    private String jpushAlias;
    /**
     * Tags are held in a Set, so duplicate tags collapse to one when parsed.
     */
    private Set<String> jpushTags;
    private List<String> schoolIds;
    private List<String> gradeIds;
    private List<String> classIds;
    /**
     * An int field, so an absent value parses as 0, which the field note treats as "cannot view".
     */
    private int lookingBack; // 0不能查看回看视频
    /**
     * if_purchase and if_vacate are primitives, so absent values read as false.
     */
    private boolean if_purchase;
    private boolean if_vacate;

    public String getUserId() {
        return userId;
    }

    public String getRealUserId() {
        return realUserId;
    }

    public String getToken() {
        return token;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<UserRole> getRoles() {
        return roles;
    }

    public String getStart_page() {
        return start_page;
    }

    public String getJpushAlias() {
        return jpushAlias;
    }

    public Set<String> getJpushTags() {
        return jpushTags;
    }

    public List<String> getSchoolIds() {
        return schoolIds;
    }

    public List<String> getGradeIds() {
        return gradeIds;
    }

    public List<String> getClassIds() {
        return classIds;
    }

    public int getLookingBack() {
        return lookingBack;
    }

    public boolean isIf_purchase() {
        return if_purchase;
    }

    public boolean isIf_vacate() {
        return if_vacate;
    }
}
