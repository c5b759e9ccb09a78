package com.lorbera.user.utils;

import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.UserRole;

/**
 * 角色与学段判断
 */
public class RoleUtil {

    /**
     * 是否为领导角色：教师角色id为"3"，其余有效角色（如董事长"11"）都算领导；空角色id不是领导
     */
    public static boolean isLeader(String roleId) {
        return !UserRole.isEmptyRoleId(roleId) && !UserRole.ROLE_ID_TEACHER.equals(roleId);
    }

    /**
     * 是否为幼儿园学段，stageState 可为 null
     */
    public static boolean isNurserySchool(Integer stageState) {
        return stageState != null && stageState == ClazzModel.STAGE_STATE_NURSERY_SCHOLL;
    }
}
