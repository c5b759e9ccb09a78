/*
 * Resets a forgotten password with an SMS code. Sending a code needs a valid phone number and a
 * passed captcha; then ApiUser.sendAuthCode runs. Success starts a 60-second countdown on the
 * handler and stores the send time in UserPreferences, so reopening the screen within that minute
 * resumes the countdown. Saving validates all four fields, calls ApiUser.updatePassword, clears
 * the stored send time and returns the phone number to the caller with RESULT_OK. onDestroy drops
 * any pending countdown tick.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.Callback;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.utils.CaptchaHelper;

/**
 * 设置新密码
 */
public class LosePwdActivity extends BaseActivity{
    /**
     * The "what" of every countdown tick message.
     */
    private static final int VERIFICATION_CODE = 0;
    EditText et_user_phone;
    EditText et_user_auth_code;
    TextView tv_user_send_auth_code;
    EditText et_user_new_pwd;
    EditText et_user_new_pwd_2;
    Button btn_user_save;

    /**
     * Seconds left before the code can be sent again. It is reset to 60 once it reaches 0, ready
     * for the next send.
     */
    private int count = 60;
    /**
     * Each tick decrements count and relabels the send view, then reschedules itself one second
     * later. At 0 it restores the label and clickability instead. Starting from 60, the immediate
     * first tick shows 59s, and the view is re-enabled about 59 seconds later.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VERIFICATION_CODE) {
                count--;
                if (count == 0) {
                    count = 60;
                    tv_user_send_auth_code.setText("获取验证码");
                    tv_user_send_auth_code.setClickable(true);
                } else {
                    tv_user_send_auth_code.setText(count+"s"+"重新发送");
                    handler.sendEmptyMessageDelayed(VERIFICATION_CODE, 1000);
                }
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_lose_pwd;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("找回密码", true);

        et_user_phone = $(R.id.et_user_phone);

        et_user_auth_code = $(R.id.et_user_auth_code);
        tv_user_send_auth_code = $(R.id.tv_user_send_auth_code);

        et_user_new_pwd = $(R.id.et_user_new_pwd);
        et_user_new_pwd_2 = $(R.id.et_user_new_pwd_2);

        btn_user_save = $(R.id.btn_user_save);

        // The phone is trimmed and checked for empty and format before the captcha. sendAuthCode
        // runs only when the captcha succeeds, and a captcha failure is ignored.
        tv_user_send_auth_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               final String phoneNum  = et_user_phone.getText().toString().trim();

               if(TextUtils.isEmpty(phoneNum)){
                   mToast.showMessage(R.string.shoujikong);
                   return;
               }
               if(!ValidateUtil.validateMobileNO(phoneNum)){
                   mToast.showMessage(getContext().getString(R.string.shoujigeshicuowu), Toast.LENGTH_SHORT);

                   return;
               }
               new CaptchaHelper(mContext, mDialog, new Callback() {
                   @Override
                   public void onSuccess(Object o) {
                       sendAuthCode(phoneNum);
                   }

                   @Override
                   public void onFailure(int status, String message) {

                   }
               }).captcha();
            }
        });

        // updatePwd is reached only when validateParams accepts all four trimmed values.
        btn_user_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = et_user_phone.getText().toString().trim();
                String authCode = et_user_auth_code.getText().toString().trim();

                String newPwd = et_user_new_pwd.getText().toString().trim();
                String newPwdConfirm = et_user_new_pwd_2.getText().toString().trim();

                if(validateParams(phoneNum,authCode,newPwd,newPwdConfirm)){
                    updatePwd(phoneNum,authCode,newPwd,newPwdConfirm);
                }
            }
        });
        // Resumes a countdown from an earlier send. For example, a send 15 s ago gives ss = 15, so
        // count = 45 and the first tick shows 44s. At 60 s or more no countdown starts and the
        // view keeps its default state.
        long time = UserPreferences.getAuthCodeSendTime();
        long ts = System.currentTimeMillis() - time;

        long ss = ts / 1000;

        if(ss < 60){
            count = (int) (60 - ss);
            tv_user_send_auth_code.setClickable(false);
            handler.sendEmptyMessage(VERIFICATION_CODE);
        }
    }

    /**
     * Stops at the first failing rule and shows its toast. The auth code must be exactly 4
     * characters, and the new password uses validatePassword, not the login-only
     * validatePasswordInLogin. The confirmation must equal the new password exactly.
     */
    private boolean validateParams(String phoneNum, String authCode, String newPwd, String newPwdConfirm) {
        if(TextUtils.isEmpty(phoneNum)){
            mToast.showMessage(R.string.shoujikong);
            return false;
        }
        if(!ValidateUtil.validateMobileNO(phoneNum)){
            mToast.showMessage(R.string.shoujigeshicuowu);
            return false;
        }
        if(TextUtils.isEmpty(authCode)){
            mToast.showMessage(R.string.empty_auth_code);
            return false;
        }
        if(authCode.length() != 4){
            mToast.showMessage(R.string.error_auth_code);
            return false;
        }
        if(TextUtils.isEmpty(newPwd)){
            mToast.showMessage(R.string.mimakong);
            return false;
        }
        if(!ValidateUtil.validatePassword(newPwd)){
            mToast.showMessage(R.string.mimanumber);
            return false;
        }
        if(TextUtils.isEmpty(newPwdConfirm)){
            mToast.showMessage(R.string.empty_pwd_finfirm);
            return false;
        }
        if(!newPwd.equals(newPwdConfirm)){
            mToast.showMessage(R.string.notsame);
            return false;
        }

        return true;
    }

    /**
     * 发送验证码
     * @param phoneNum
     */
    private void sendAuthCode(String phoneNum) {
        // On success the view is disabled and a tick is sent right away. That starts the countdown
        // from count, which is 60 unless a countdown is still running. The send time is stored so
        // a reopened screen can resume it.
        mDialog.showLoadingDialog();

        ApiUser.sendAuthCode(mContext,phoneNum,2, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object response) {
                mDialog.closeDialog();
                mToast.showMessage("发送成功");

                tv_user_send_auth_code.setClickable(false);
                handler.sendEmptyMessage(VERIFICATION_CODE);

                UserPreferences.setAuthCodeSendTime(System.currentTimeMillis());
            }

            @Override
            public void onFailure(int status, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    /**
     * 修改密码
     * @param phoneNum
     * @param authCode
     * @param newPwd
     * @param newPwdConfirm
     */
    private void updatePwd(final String phoneNum,String authCode, String newPwd, String newPwdConfirm) {
        // On success the stored send time is removed so the next visit starts with no countdown.
        // The phone goes back under "phoneNum", which LoginActivity.onActivityResult puts into its
        // phone field.
        mDialog.showLoadingDialog();

        ApiUser.updatePassword(mContext,phoneNum,authCode,newPwd,newPwdConfirm,new ApiBase.ResponseMoldel<Object>(){
            @Override
            public void onSuccess(Object response) {
                mDialog.closeDialog();
                mToast.showMessage("密码修改成功，请登录");

                UserPreferences.removeAuthCodeSendTime();
                Intent intent = new Intent();
                intent.putExtra("phoneNum",phoneNum);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFailure(int status, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }


    /**
     * Removes any pending tick so the handler does not update views of a destroyed activity. The
     * stored send time still lets a new instance resume the countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(handler.hasMessages(VERIFICATION_CODE)){
            handler.removeMessages(VERIFICATION_CODE);
        }
    }
}
