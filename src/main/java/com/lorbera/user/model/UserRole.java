/*
 * Describes one role of the logged-in user (id, name, school stage and whether it is the current
 * one), with two static helpers. getRoleById scans the roles of the user stored in
 * UserPreferences. isEmptyRoleId treats null, empty, "0" and "null" as having no role.
 */
package com.lorbera.user.model;

import android.text.TextUtils;

import com.lorbera.user.UserPreferences;

/**
 * 用户的角色
 */
public class UserRole {
    public static final String ROLE_ID_TEACHER = "3";//教师
    public static final String ROLE_ID_DIRECTORS = "11";
    /**
     * Four stage numbers, 1 to 4, for stageState. The field is an Integer, so it may also be null
     * when no stage is set.
     */
    public static final int STAGE_NURSERY_SCHOOL = 1;
    public static final int STAGE_PRIMARY_SCHOOL = 2;
    public static final int STAGE_MIDDLE_SCHOOL_1 = 3;
    public static final int STAGE_MIDDLE_SCHOOL_2 = 4;
    private String roleId;
    private String roleName;
    private Integer stageState;

    /**
     * Flag that marks this entry as the currently selected role among the user's roles.
     */
    private boolean current;//标记当前角色

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getStageState() {
        return stageState;
    }

    public void setStageState(Integer stageState) {
        this.stageState = stageState;
    }

    /**
     * 根据角色id在当前用户的角色中查找对应角色，找不到返回null
     */
    public static UserRole getRoleById(String roleId) {
        // Returns the first role whose id equals roleId, or null if none matches.
        // UserPreferences.getUserInfo() and its role list must be non-null, and each stored role
        // needs a non-null id for equals to be called. A null argument matches nothing and yields
        // null.
        for (UserRole item : UserPreferences.getUserInfo().getRoles()) {
            if (item.getRoleId().equals(roleId)) {
                return item;
            }
        }
        return null;
    }

    public static boolean isEmptyRoleId(String roleId){
        // The literal "null" is counted as empty alongside "0". For example, "0" and "null" give
        // true, while "3" gives false.
        return TextUtils.isEmpty(roleId) || roleId.equals("0") || roleId.equals("null");
    }
}
