/*
 * Edits a user's introduction, honor category and main achievements: the detail model arrives as a
 * serializable extra and fills three text fields, and the title bar's confirm action checks them
 * and passes them to update. update saves them through ApiUser.saveTeacherAbility behind a loading
 * dialog. On success it writes them back into the same model and returns that model to the caller
 * as the activity result.
 */
package com.lorbera.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserDetailModel;

public class UserDetailIntroduceActivity extends BaseActivity {
    //个人简介
    private EditText et_user_introduction;
    //荣誉
    private EditText et_user_honor;
    //主要成就
    private EditText et_user_achieve;
    /**
     * Model read from the "user_detail" extra; it is edited only after a successful save and sent
     * back under the same key.
     */
    private UserDetailModel userDetail;

    @Override
    protected void getBundleExtras(Bundle extras) {
        userDetail = (UserDetailModel) extras.getSerializable("user_detail");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_detail_honor;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.user_detail_desc, true);

        et_user_introduction = (EditText) $(R.id.et_user_introduction);
        et_user_honor = (EditText) $(R.id.et_user_honor);
        et_user_achieve = (EditText) $(R.id.et_user_achieve);
        if (userDetail != null) {
            et_user_introduction.setText(userDetail.getIntroduce() == null ? "" : userDetail.getIntroduce());
            // The honor field reads from and writes to the model's type property; the model has no
            // separate honor property in use here.
            et_user_honor.setText(userDetail.getType() == null ? "" : userDetail.getType());
            et_user_achieve.setText(userDetail.getAchievement() == null ? "" : userDetail.getAchievement());
        }
        mTitleBarView.setRightText("确定", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String introduction = et_user_introduction.getText().toString().trim();
                String honor = et_user_honor.getText().toString().trim();
                String achieve = et_user_achieve.getText().toString().trim();
                // Checks run in field order and stop at the first field that is empty after
                // trimming, so only one message shows per tap and nothing is sent until all three
                // are filled.
                if (TextUtils.isEmpty(introduction)) {
                    mToast.showMessage("请填写个人简介");
                    return;
                }

                if (TextUtils.isEmpty(honor)) {
                    mToast.showMessage("请填写荣誉类别");
                    return;
                }

                if(TextUtils.isEmpty(achieve)) {
                    mToast.showMessage("请填写主要成就");
                    return;
                }

                update(introduction, honor, achieve);

            }
        });
    }

    private void update(final String introduction, final String honor, final String achieve) {
        mDialog.showLoadingDialog();
        ApiUser.saveTeacherAbility(mContext, introduction, honor, achieve, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mDialog.closeDialog();
                mToast.showMessage("修改成功");

                // The values go into the model only after the server accepts them, and the model
                // is returned with RESULT_OK so the caller can show them without reloading.
                Intent intent = new Intent();
                userDetail.setIntroduce(introduction);
                userDetail.setType(honor);
                userDetail.setAchievement(achieve);
                intent.putExtra("user_detail", userDetail);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
               // On failure the page stays open with the typed text kept and shows the server's
               // message in a dialog.
               mDialog.closeDialog();
                mDialog.showMsgDialog(null, strMsg);
            }
        });
    }
}
