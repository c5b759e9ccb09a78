/*
 * Lets a user who holds both a leader role and a teacher role choose which one is current.
 * initViewsAndEvents splits the stored roles into roleLeader and roleTeacher, marks the current
 * one from UserPreferences and wires each row to swichRole. swichRole tells the server, stores the
 * role and clears caches that depend on the role. It then either continues to the main page when
 * opened from login, or reloads the class list and returns RESULT_OK.
 */
package com.lorbera.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.UserRole;
import com.lorbera.user.utils.RoleUtil;

import java.util.List;

/**
 * 用户角色切换的页面
 * 主要用于用户同时身为班主任和老师的场合，可以在两种角色之间进行切换
 */
public class UserRoleSwichActivity extends BaseActivity {

    /**
     * Boolean extra key; when true, the page is the step right after login and leads on to the
     * main page instead of returning a result.
     */
    public static final String FORM_LOGIN = "form_login";

    boolean formLogin = false;

    /**
     * Both roles are filled from the stored roles in initViewsAndEvents and must be set before the
     * click listeners are attached, which swichRole relies on.
     */
    UserRole roleLeader;
    UserRole roleTeacher;



    @Override
    protected void getBundleExtras(Bundle extras) {
        formLogin = extras.getBoolean(FORM_LOGIN);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_role_swich;
    }

    @Override
    protected void initViewsAndEvents() {
        if (formLogin){
            initTitleBar(R.string.user_role_swich_title, false);
        } else {
            initTitleBar(R.string.user_role_swich_title, true);
        }

        List<UserRole> roles = UserPreferences.getUserInfo().getRoles();

        // With no roles or one role the method returns before any click listener is set, so
        // neither row responds to taps.
        if (roles == null || roles.size() <= 1) {
            //没有或只有一个角色
            return;
        }

        //多个角色的逻辑

            for (UserRole role : roles) {
                // Any role that isLeader rejects is treated as the teacher role; if several roles
                // of one kind exist, the last one in the list wins.
                if (RoleUtil.isLeader(role.getRoleId())) {
                    roleLeader = role;
                } else {
                    roleTeacher = role;
                }
            }
            // A missing role of either kind is reported and shown to the user, and the method
            // returns before the rows get listeners.
            if (roleLeader == null) {
                CrashReportUtil.postCatchedException("roleLeader为null");
                mToast.showMessage("角色异常，请联系管理员");
                return;
            }

            if (roleTeacher == null) {
                CrashReportUtil.postCatchedException("roleTeacher为null");
                mToast.showMessage("角色异常，请联系管理员");
                return;
            }


            TextView tvLeader = (TextView) $(R.id.tv_leader);
            TextView tvTeacher = (TextView) $(R.id.tv_teacher);
            ImageView ivLeaderSel = (ImageView) $(R.id.iv_leader_sel);
            ImageView ivTeacherSel = (ImageView) $(R.id.iv_teacher_sel);

            UserRole currentRole = UserPreferences.getCurrentUserRole();
            if (currentRole == null) {
                roleLeader.setCurrent(false);
                roleTeacher.setCurrent(false);
            } else {
                // Role id "3" marks the teacher row as current; any other stored id marks the
                // leader row, and with no stored role neither row is marked.
                switch (currentRole.getRoleId()) {
                    case "3":
                        roleLeader.setCurrent(false);
                        roleTeacher.setCurrent(true);
                        break;
                    default:
                        roleLeader.setCurrent(true);
                        roleTeacher.setCurrent(false);
                        break;
                }
            }

            tvLeader.setText(roleLeader.getRoleName());
            tvTeacher.setText(roleTeacher.getRoleName());

            if (roleLeader.isCurrent()) {
                ivLeaderSel.setImageResource(R.drawable.user_role_select);
            } else {
                ivLeaderSel.setImageResource(R.drawable.user_role_unselect);
            }

            if (roleTeacher.isCurrent()) {
                ivTeacherSel.setImageResource(R.drawable.user_role_select);
            } else {
                ivTeacherSel.setImageResource(R.drawable.user_role_unselect);
            }


        $(R.id.rl_user_swich_to_leader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swichRole(roleLeader);

            }
        });
        $(R.id.rl_user_swich_to_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swichRole(roleTeacher);
            }
        });

    }


    /**
     * 切换用户角色
     * @param role
     */
    private void swichRole(final UserRole role) {
        // The server is asked first; only on success is the stored role replaced and the cached
        // home menu and class list removed, so they are not reused under the new role.
        mDialog.showLoadingDialog();
        ApiUser.choiceRole(mContext, role.getRoleId(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                UserPreferences.setCurrentUserRole(role);
                UserPreferences.removeHomeMenuList();
                UserPreferences.removeClassList();
                if (formLogin) {
                    mDialog.closeDialog();
                    loginHx(UserPreferences.getUserInfo().getUserId(), UserPreferences.getPassword());
                    // When opened from login, the IM login starts with the stored user id and
                    // password and its result is ignored; the main page then opens with the
                    // "from_login" extra set.
                    Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage());
                    intent.putExtra("from_login", true);
                    startActivity(intent);
                    finish();
                } else {
                    // Otherwise the class list is fetched again for the new role and its first
                    // entry becomes the selected class; an empty list leaves the stored selected
                    // class unchanged.
                    ApiUser.listUserClazz(mContext, new ApiBase.ResponseMoldel<List<ClazzModel>>() {
                        @Override
                        public void onSuccess(List<ClazzModel> data) {
                            mDialog.closeDialog();
                            UserPreferences.setClassList(data);
                            if (data.size() > 0) {
                                UserPreferences.setSelectClass(data.get(0));
                            }

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();

                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            mDialog.closeDialog();
                            // If loading classes fails, the role has already been switched on the
                            // server and in preferences, but the page stays open and sets no
                            // result.
                            mToast.showMessage("加载班级信息失败," + strMsg);

                        }
                    });

                }


            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, strMsg);
            }
        });
    }

    /**
     * Both callbacks are empty, so a failed IM login is not reported on this page.
     */
    private void loginHx(String userId, String pwd) {
        UserLibManager.getLibListener().onImLogin(this, userId, pwd, new ApiBase.ResponseMoldel<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {

            }
        });
    }

}
