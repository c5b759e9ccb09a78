/*
 * Runs an image-captcha check before some action. captcha fetches a challenge behind a loading
 * dialog, showCaptchaDialog shows the picture with an input box, and confirm sends the typed code
 * with the challenge key to ApiUser.verify. The current challenge is kept in captchaModel and
 * replaced together with the shown picture on every usable refresh, so the submitted key matches
 * the image on screen. verifyCallback is called only after a successful verify, with a null
 * argument.
 */
package com.lorbera.user.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.widgets.CustomToast;
import com.lorbera.framework.utils.Callback;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.DialogUtil;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.CaptchaModel;

public class CaptchaHelper {

    private Context mContext;
    private DialogUtil mDialog;
    private Callback verifyCallback;

    private CustomToast mToast;

    /**
     * Latest challenge; its key is what verify submits, and refreshCaptcha swaps it at the same
     * time as the displayed image.
     */
    private CaptchaModel captchaModel;

    public CaptchaHelper(Context context, DialogUtil dialog, Callback callback) {
        mContext = context;
        mDialog = dialog;
        verifyCallback = callback;
        mToast = new CustomToast(context);
    }

    public void captcha() {
        mDialog.showLoadingDialog();
        ApiUser.captcha(mContext, new ApiBase.ResponseMoldel<CaptchaModel>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errMsg);
            }

            @Override
            public void onSuccess(CaptchaModel respModel) {
                mDialog.closeDialog();
                captchaModel = respModel;
                // An empty image leaves nothing to show, so the dialog is skipped and a data-error
                // toast appears instead.
                if (!TextUtils.isEmpty(captchaModel.getImage())) {
                    showCaptchaDialog();
                } else {
                    mToast.showMessage(R.string.common_data_error);
                }
            }
        });
    }

    private void showCaptchaDialog() {
        final AlertDialog mFollowDialog = new AlertDialog.Builder(mContext).create();
        // The dialog is shown before its window is configured; the content view and sizes below
        // are applied to the already created window.
        mFollowDialog.show();
        mFollowDialog.setCanceledOnTouchOutside(false);
        mFollowDialog.setCancelable(true);
        Window window = mFollowDialog.getWindow();
        window.setContentView(R.layout.dialog_captcha);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Fixed 280 dp width converted to pixels, with the height wrapping the layout.
        window.setLayout(DensityUtil.dip2px(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        // AlertDialog windows can carry this flag, which keeps the soft keyboard away; clearing it
        // lets et_code raise the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final EditText et_code = window.findViewById(R.id.et_code);
        TextView tv_confirm = window.findViewById(R.id.tv_confirm);
        TextView tv_cancel = window.findViewById(R.id.tv_cancel);

        ImageView iv_refresh = window.findViewById(R.id.iv_refresh);
        final ImageView iv_code = window.findViewById(R.id.iv_code);
        setImage(captchaModel.getImage(), iv_code);

        // Tapping either the refresh icon or the picture itself fetches a new challenge.
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha(iv_code);
            }
        });
        iv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha(iv_code);
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String s = et_code.getText().toString().trim();
                // Empty or whitespace-only input is rejected locally, with no request sent.
                if (TextUtils.isEmpty(s)) {
                    mToast.showMessage("请输入验证码");
                    return;
                }
                ApiUser.verify(mContext, captchaModel.getKey(), s, new ApiBase.ResponseMoldel<Object>() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        mDialog.showMsgDialog(null, errMsg);
                        // After a failed attempt the input is cleared and a new picture and key
                        // are fetched, so the next try uses a fresh challenge.
                        et_code.setText("");
                        refreshCaptcha(iv_code);
                    }

                    @Override
                    public void onSuccess(Object respModel) {
                        // On success the dialog closes before the callback runs.
                        mFollowDialog.cancel();
                        if (verifyCallback != null) {
                            verifyCallback.onSuccess(null);
                        }
                    }
                });
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
            }
        });
    }

    /**
     * Unlike captcha, this shows no loading dialog; an empty image keeps the old challenge and
     * picture in place.
     */
    private void refreshCaptcha(final ImageView iv_code) {
        ApiUser.captcha(mContext, new ApiBase.ResponseMoldel<CaptchaModel>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                mDialog.showMsgDialog(null, errMsg);
            }

            @Override
            public void onSuccess(CaptchaModel respModel) {
                if (!TextUtils.isEmpty(respModel.getImage())) {
                    captchaModel = respModel;
                    setImage(captchaModel.getImage(), iv_code);
                } else {
                    mToast.showMessage(R.string.common_data_error);
                }
            }
        });
    }

    private void setImage(String base64, ImageView iv_code) {
        // Expects a data-URI style string and decodes only its second comma-separated part, for
        // example the text after "data:image/png;base64,".
        byte[] decode = Base64.decode(base64.split(",")[1], Base64.DEFAULT);
        iv_code.setImageBitmap(BitmapFactory.decodeByteArray(decode, 0, decode.length));
    }
}
