/*
 * Runs phone-and-password sign-in. initViewsAndEvents binds the views, fills in the last saved
 * phone number, signs out of IM through the user library listener and, when the build is not using
 * the online server, shows a toast naming the server type. The login button goes through
 * paramVerificationFailed, then ApiUser.checkLogin, then login(), with a captcha step first when
 * the check returns status 1201. A successful login stores the user data in UserPreferences, then
 * waits for a permission check, and toNext routes by role count. The forgot-password link opens
 * LosePwdActivity for a result, and onActivityResult copies the returned phone number back into
 * the field.
 */
package com.lorbera.user.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.AndroidBug5497Workaround;
import com.lorbera.framework.utils.Callback;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.framework.utils.encrypt.AES256Encryption;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.UserRole;
import com.lorbera.user.utils.CaptchaHelper;
import com.lorbera.user.utils.JpushUtil;

import java.util.List;

/**
 * 教师登录
 */
public class LoginActivity extends BaseActivity {

    /**
     * Request code for the permission request in login(). onRequestPermissionsResult does not
     * compare it, so any permission result moves on to toNext.
     */
    public static final int REQUEST_PERMISSIONS_EXTERNAL_STORAGE = 100;

    /**
     * 跳转登录页
     * @param context
     */
    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Bound in initViewsAndEvents. iv_bg is resized there to the full display height, and the two
     * clear icons are shown only while their field holds text.
     */
    ImageView iv_bg;
    EditText etPhoneNum;
    EditText etPassword;
    ImageView iv_login_phone_clear;
    ImageView iv_login_pwd_clear;
    CheckBox cb_login_pwd_status;

    /**
     * Must be checked for any login attempt, whatever the field contents (see
     * paramVerificationFailed).
     */
    private CheckBox cb_protocol; //用户注册协议同意
    private TextView tv_protocol; //用户注册协议
    private TextView tv_private; //隐私政策

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_teacher_login;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {

        AndroidBug5497Workaround.assistActivity(this);

        etPhoneNum = $(R.id.et_login_phone);
        etPassword = $(R.id.et_login_pwd);
        iv_bg = $(R.id.iv_bg);
        iv_login_phone_clear = $(R.id.iv_login_phone_clear);
        iv_login_pwd_clear = $(R.id.iv_login_pwd_clear);
        cb_login_pwd_status = $(R.id.cb_login_pwd_status);
        cb_protocol = $(R.id.cb_protocol);
        tv_protocol = $(R.id.tv_protocol);
        tv_private = $(R.id.tv_private);

        // Stretches the background image to the display height, so a 1920-pixel-tall display gives
        // iv_bg a height of 1920.
        int screenHeight = DensityUtil.getDisplayHeight(mContext);
        ViewGroup.LayoutParams param = iv_bg.getLayoutParams();
        param.height = screenHeight;
        iv_bg.setLayoutParams(param);

        // The phone saved by a previous successful login() is prefilled. The clear icon is shown
        // by hand because the TextWatcher that normally manages it is only attached afterwards in
        // initEvent, so this setText does not reach it.
        String phoneNum = UserPreferences.getUserPhone();
        if (!TextUtils.isEmpty(phoneNum)) {
            etPhoneNum.setText(phoneNum);
            iv_login_phone_clear.setVisibility(View.VISIBLE);
        }
        initEvent();
        // Signs the IM session out every time this screen is built. Any exception from the library
        // listener is printed and swallowed so the screen still opens, and both callbacks ignore
        // the result.
        try{
            UserLibManager.getLibListener().onImLogOut(new ApiBase.ResponseMoldel<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {

                }

                @Override
                public void onFailure(int status, String message) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // Non-online builds get a toast: "dev" and "test" map to fixed messages, and any other
        // type name is put into the message as it stands.
        if(!FrameworkLibManager.getLibListener().useOnlineServer()) {
            String serverType = FrameworkLibManager.getLibListener().getServerType();
            if (serverType.equals("dev")) {
                mToast.showMessage("当前为开发版本");
            } else if (serverType.equals("test")) {
                mToast.showMessage("当前为测试版本");
            } else {
                mToast.showMessage("当前为" + serverType + "版本");
            }
        }
    }

    private void initEvent() {

        // Both views share the onClick field, which dispatches by view id.
        $(R.id.btn_login).setOnClickListener(onClick);
        $(R.id.tv_forget_pwd).setOnClickListener(onClick);

        // Each clear icon empties its field and hides itself.
        iv_login_phone_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhoneNum.setText("");
                iv_login_phone_clear.setVisibility(View.GONE);
            }
        });
        iv_login_pwd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPassword.setText("");
                iv_login_pwd_clear.setVisibility(View.GONE);
            }
        });

        // Keeps each clear icon visible exactly while its field is non-empty: typing "1" shows it,
        // and deleting back to "" hides it.
        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                    iv_login_phone_clear.setVisibility(View.VISIBLE);
                }else{
                    iv_login_phone_clear.setVisibility(View.GONE);
                }
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                    iv_login_pwd_clear.setVisibility(View.VISIBLE);
                }else{
                    iv_login_pwd_clear.setVisibility(View.GONE);
                }
            }
        });

        // hasFocus is not checked, so the soft keyboard is asked to hide both when either field
        // gains focus and when it loses it.
        etPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Tapping the background container also hides the keyboard.
        $(R.id.ll_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // TYPE_CLASS_TEXT is combined with the variation flag: checked selects the
        // visible-password variation, unchecked selects the masked one.
        cb_login_pwd_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }else{
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
            }
        });
        tv_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegistProtocolActivity.class);
                startActivity(intent);
            }
        });
        tv_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PrivatePolicyActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Forgot password is started for a result with request code 100. onActivityResult reads its
     * returned phone without checking that code.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_login) {//登录
                handleLoginEvent();
            } else if (id == R.id.tv_forget_pwd) {//忘记密码

                Intent intent = new Intent(LoginActivity.this, LosePwdActivity.class);
                startActivityForResult(intent, 100);
            }
        }
    };

    /**
     * 处理登录
     */
    private void handleLoginEvent() {
        // The raw field text is used without trimming, so a phone with surrounding spaces reaches
        // the validators as typed.
        final String phoneNum = etPhoneNum.getText().toString();
        final String password = etPassword.getText().toString();

        if (paramVerificationFailed(phoneNum, password)) {
            return;
        }

        // The loading dialog stays up through checkLogin. Non-captcha failures close it here, and
        // the success paths hand over to login(), which shows and closes its own dialog.
        mDialog.showLoadingDialog();

        //验证登录

        ApiUser.checkLogin(mContext, phoneNum, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                login(phoneNum, password);
            }

            @Override
            public void onFailure(int status, String message) {
                // Status 1201 sends the user through CaptchaHelper, which also gets mDialog, and a
                // passed captcha continues to login(). A failed captcha does nothing further here.
                // Any other status closes the dialog and shows the server message.
                if (status == 1201) {
                    new CaptchaHelper(mContext, mDialog, new Callback() {
                        @Override
                        public void onSuccess(Object o) {
                            login(phoneNum, password);
                        }

                        @Override
                        public void onFailure(int status, String message) {

                        }
                    }).captcha();
                } else {
                    mDialog.closeDialog();
                    mDialog.showMsgDialog(null, message);
                }
            }
        });
    }

    /**
     * Returns true when login must stop. The field checks run in order (empty phone, empty
     * password, password rule, phone format), and only the first match sets warnResId. The
     * protocol checkbox is tested before that warning is shown, so with an empty phone and the box
     * unchecked only the protocol toast appears.
     */
    private boolean paramVerificationFailed(String userName, String password) {

        int warnResId = 0;
        if (ValidateUtil.isEmpty(userName)) {
            warnResId = R.string.shoujikong;

        } else if (ValidateUtil.isEmpty(password)) {
            warnResId = R.string.mimakong;

        } else if (!ValidateUtil.validatePasswordInLogin(password)) {
            warnResId = R.string.pwd_len_six;

        } else if (!ValidateUtil.validateMobileNO(userName)) {
            warnResId = R.string.shoujigeshicuowu;

        }

        if(!cb_protocol.isChecked()){
            mToast.showMessage("请阅读并同意《用户服务协议》和《隐私政策》");
            return true;
        }
        if (warnResId != 0) {
            mToast.showMessage(getContext().getString(warnResId), Toast.LENGTH_SHORT);
            return true;
        }

        return false;
    }

    /**
     * 登录
     * @param userName
     * @param password
     */
    public void login(final String userName, final String password) {
        mDialog.showLoadingDialog();

        String cipherText = AES256Encryption.appEncrypt(password);

        ApiUser.login(mContext, userName, cipherText, new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel userInfo) {
                mDialog.closeDialog();

                // A user with a null or empty role list gets a toast, and nothing is saved, so the
                // screen stays open.
                List<UserRole> roles = userInfo.getRoles();
                if (roles == null || roles.size() == 0) {
                    mToast.showMessage("没有使用权限");
                    return;
                }

                TLog.i(TAG_LOG, "login -- onSuccess");

                // These writes must come before toNext, which reads the user info and password
                // back from UserPreferences.
                UserPreferences.setUserInfo(userInfo);
                UserPreferences.setUserPhone(userName);
                //注册、绑定极光推送
                JpushUtil.setJpushTagsAndAlias(userInfo);
                UserLibManager.updateUserCommonParams();
                UserPreferences.setPassword(password);

                // When every permission is already granted (always the case below API 23), toNext
                // runs directly. Otherwise the request is made, and onRequestPermissionsResult
                // continues. Here the first requestPermissions is the Activity method and the
                // argument is the field of the same name.
                if (checkPermissionAllGranted(mContext, requestPermissions)) {  // 全部已授权
                    toNext();
                } else {
                    requestPermissions(requestPermissions, REQUEST_PERMISSIONS_EXTERNAL_STORAGE);
                }

                // Preloads the start_page image with no target view. Any exception is swallowed so
                // it cannot disturb the login that has already been routed.
                try{
                    String start_page = userInfo.getStart_page();
                    if(!TextUtils.isEmpty(start_page)){
                     ImageLoaderHelper.displayImage(start_page,null,0);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(int status, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });

    }

    /**
     * Logs into IM through the library listener with the user id and the password stored by
     * login(). The callbacks ignore the outcome.
     */
    private void loginHx(String userId, String userPwd) {
        UserLibManager.getLibListener().onImLogin(this, userId, userPwd, new ApiBase.ResponseMoldel<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
            }

            @Override
            public void onFailure(int status, String message) {
            }
        });
    }

    /**
     * The permissions checked and requested after login. The field shares its name with
     * Activity.requestPermissions.
     */
    private String[] requestPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * With exactly one role, it logs into IM, stores that role as current and opens the main page
     * supplied by the framework listener. With any other count it opens UserRoleSwichActivity so
     * the user can choose. In both cases this activity finishes, so Back does not return to login.
     */
    private void toNext() {
        UserModel settings = UserPreferences.getUserInfo();
        List<UserRole> roles = settings.getRoles();
        if (roles.size() == 1) {
            loginHx(settings.getUserId(),UserPreferences.getPassword());
            UserPreferences.setCurrentUserRole(roles.get(0));            // 设置当前角色
            Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage());
            intent.putExtra("from_login",true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, UserRoleSwichActivity.class);
            intent.putExtra("form_login",true);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Below API 23 it returns true without checking. Otherwise it returns false at the first
     * permission not granted, and true when all are granted or the array is empty.
     */
    public static boolean checkPermissionAllGranted(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {   // 6.0 才用动态权限
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The grant results are not inspected, so login continues to toNext whether the user allowed
     * or denied the permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        toNext();
    }

    /**
     * Only RESULT_OK with data is handled. A non-empty "phoneNum" extra, as set by LosePwdActivity
     * after a reset, replaces the phone field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode && data != null){

            String phoneNum = data.getStringExtra("phoneNum");
            if(!TextUtils.isEmpty(phoneNum)){
                etPhoneNum.setText(phoneNum);
            }

        }
    }
}
