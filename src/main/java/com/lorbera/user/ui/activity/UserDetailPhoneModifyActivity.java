/*
 * Changes the account phone number in two steps: a verification code is sent to the new number,
 * then the number is submitted together with that code. Sending needs the phone checks and a
 * captcha to pass before sendAuthCode calls the API. A successful send starts a 60-second resend
 * countdown driven by delayed Handler messages and records the send time in UserPreferences, so a
 * reopened page resumes it. Saving runs validateParams and then updatePhone, which on success
 * updates the stored user info and phone and returns RESULT_OK.
 */
package com.lorbera.user.ui.activity;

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
import com.lorbera.framework.utils.TLog;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.utils.CaptchaHelper;

public class UserDetailPhoneModifyActivity extends BaseActivity {
    EditText et_user_phone;
    EditText et_user_auth_code;
    TextView tv_user_send_auth_code;
    Button btn_user_save;
    /**
     * Seconds left on the resend countdown; it is 60 while idle and is reset to 60 when a
     * countdown ends, so the next send starts from a full minute.
     */
    private int count = 60;

    private static final int VERIFICATION_CODE = 1;

    /**
     * Each VERIFICATION_CODE message is one tick: it decrements first, then either shows the
     * remaining seconds and schedules the next tick 1000 ms later, or at zero restores the label
     * and makes it clickable again. Starting from 60, the first label shown is 59s.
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
                    tv_user_send_auth_code.setText(count + "s重新发送");
                    handler.sendEmptyMessageDelayed(VERIFICATION_CODE, 1000);
                }
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void getBundleExtras(Bundle extras) {


    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_detail_phone_modify;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("修改手机号", true);
        et_user_phone = (EditText) $(R.id.et_user_phone);
        et_user_auth_code = (EditText) $(R.id.et_user_auth_code);
        tv_user_send_auth_code = (TextView) $(R.id.tv_user_send_auth_code);
        btn_user_save = (Button) $(R.id.btn_user_save);

        tv_user_send_auth_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNum = et_user_phone.getText().toString().trim();
                // These are the same empty and format checks as in validateParams, repeated here
                // because sending a code does not need the code field.
                if(TextUtils.isEmpty(phoneNum)) {
                    mToast.showMessage(R.string.shoujikong);
                    return;
                }

                //校验手机号格式
                if (!ValidateUtil.validateMobileNO(phoneNum)) {
                    mToast.showMessage(getContext().getString(R.string.shoujigeshicuowu), Toast.LENGTH_SHORT);
                    return;
                }


                // A captcha must pass before any code is requested; the failure callback is empty,
                // so a failed captcha leads to nothing further.
                new CaptchaHelper(mContext, mDialog, new Callback() {
                    @Override
                    public void onSuccess(Object data) {
                        sendAuthCode(phoneNum);
                    }

                    @Override
                    public void onFailure(int errorNo, String msg) {

                    }
                }).captcha();
            }
        });

        btn_user_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = et_user_phone.getText().toString().trim();
                final String authCode = et_user_auth_code.getText().toString().trim();
                if (validateParams(phone, authCode)){
                    updatePhone(phone, authCode);
                }

            }
        });


        //获取上次发送验证码的时间， 如果距离上次没超过60秒，则继续倒计时
        long lastAuthCodeSendTime = UserPreferences.getAuthCodeSendTime();
        long currentTime = System.currentTimeMillis();
        // Whole seconds since the stored send time let the countdown survive a reopen; for example
        // a send 20 s ago gives 20, count becomes 40, and the first tick shows 39s.
        long sendInterval = (currentTime - lastAuthCodeSendTime) / 1000;
        TLog.i(TAG_LOG, "interval --- " + sendInterval);
        if (sendInterval < 60) {
            count = (int) (60 - sendInterval);
            tv_user_send_auth_code.setClickable(false);
            handler.sendEmptyMessage(VERIFICATION_CODE);
        }
    }


    /**
     * 校验用户输入的参数是否正确
     * @param username
     * @param authCode
     */
    private boolean validateParams(String username, String authCode) {
        if (TextUtils.isEmpty(username)) {
            mToast.showMessage(R.string.shoujikong);
            return false;
        }


        //校验手机号格式
        if (!ValidateUtil.validateMobileNO(username)) {
            mToast.showMessage(getContext().getString(R.string.shoujigeshicuowu), Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(authCode)) {
            mToast.showMessage(R.string.empty_auth_code);
            return false;
        }

        // Only the length is checked locally; a code of any length other than 4 is rejected before
        // any request.
        if (authCode.length() != 4) {
            mToast.showMessage(R.string.error_auth_code);
            return false;
        }

        return true;
    }


    /**
     * 发送验证码
     * @param username
     */
    private void sendAuthCode(String username) {
        mDialog.showLoadingDialog();
        ApiUser.sendAuthCode(mContext, username, 4, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mDialog.closeDialog();
                mToast.showMessage("发送成功");
                // The label is locked and the countdown started only after a successful send, and
                // the send time is stored so a reopened page can resume the remaining seconds.
                tv_user_send_auth_code.setClickable(false);
                handler.sendEmptyMessage(VERIFICATION_CODE);
                UserPreferences.setAuthCodeSendTime(System.currentTimeMillis());
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, strMsg);
            }
        });
    }


    private void updatePhone(final String phone, String authCode) {
        mDialog.showLoadingDialog();
        ApiUser.updateUserName(mContext, phone, authCode, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mDialog.closeDialog();
                mToast.showMessage("修改成功");
                // Once the phone change succeeds, the stored send time that initViewsAndEvents
                // uses to resume the countdown is removed.
                UserPreferences.removeAuthCodeSendTime();

                //更新本地保存的账号和手机号
                UserModel userModel = UserPreferences.getUserInfo();
                userModel.setAccountNo(phone);
                UserPreferences.setUserInfo(userModel);
                UserPreferences.setUserPhone(phone);

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, strMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops the handler from touching views of a destroyed activity; a
        // reopened page restarts the countdown from the stored send time instead.
        if (handler.hasMessages(VERIFICATION_CODE)) {
            handler.removeMessages(VERIFICATION_CODE);
        }
    }
}
