/*
 * Entry screen for recording a class's growth data: tapping the temperature, height or weight tile
 * asks the server, via judgeGrowthRecord, what state that type's current round is in. Status 4
 * opens GrowthEditActivity at once in new-record mode. Any other status shows a dialog whose
 * message comes from the server and whose buttons depend on the status, leading to a new round, to
 * continuing the earlier one with its id and time, or just to closing. The title bar's right text
 * opens GrowthStudentListActivity instead.
 */
package com.hs.jiaobei.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiGrowth;
import com.hs.jiaobei.model.GrowthStatusModel;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.UserPreferences;

/**
 * 成长档案
 */
public class GrowthHomeActivity extends BaseActivity {
    /**
     * These key strings match the literals GrowthEditActivity writes in startActivity and reads in
     * getBundleExtras.
     */
    public static final String STR_TYPE = "type";//1-体温,2-身高,3-体重
    public static final String STR_TYPE_RECORD = "type_record";//1-新增, 2-继续新增
    public static final String STR_LAST_RECORD_TIME = "str_last_record_time";
    public static final String STR_LAST_RECORD_ID = "str_last_record_id";

    /**
     * Passed as the typeRecord extra; 2 continues the earlier round rather than starting a new
     * one.
     */
    public static final int TYPE_ADD_RECORD = 1;//新增
    public static final int TYPE_MODIFY_RECORD = 2;//修改
    private String selectClazzId;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_growth_home;
    }

    /**
     * Nothing is read from extras; the class id comes from UserPreferences.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.growth_record, true);

        selectClazzId = UserPreferences.getSelectClassId();

        mTitleBarView.setRightText(mContext.getResources().getString(R.string.growth_look_over), R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, GrowthStudentListActivity.class));
            }
        });

        $(R.id.ll_record_heat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1, 2 and 3 are the same type codes listed for STR_TYPE.
                getRecordStatus(1);
            }
        });
        $(R.id.ll_record_height).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecordStatus(2);
            }
        });
        $(R.id.ll_record_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecordStatus(3);
            }
        });
    }

    private void getRecordStatus(final int type) {
        mDialog.showLoadingDialog();
        ApiGrowth.judgeGrowthRecord(mContext, selectClazzId, type, new ApiBase.ResponseMoldel<GrowthStatusModel>() {
            @Override
            public void onSuccess(GrowthStatusModel model) {
                mDialog.closeDialog();
                // 4 means a new round may start now, so no choice is offered; the empty id makes
                // the launcher leave that extra out.
                if (model.getRecordStatus() == 4) {
                    //可以新增记录
                    GrowthEditActivity.startActivity(mContext, type, TYPE_ADD_RECORD, "", null);//新增
                } else {
                    showDialog_(type, model);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * 选择 继续新增 还是 新一轮记录
     */
    public void showDialog_(final int type, final GrowthStatusModel model) {
        final AlertDialog mFollowDialog = new AlertDialog.Builder(mContext).create();

        mFollowDialog.show();
        mFollowDialog.setCanceledOnTouchOutside(false);

        Window window = mFollowDialog.getWindow();
        window.setContentView(R.layout.dialog_growth_add);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(DensityUtil.dip2px(mContext, 280), WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tvMsg = (TextView) window.findViewById(R.id.tv_dialog_msg);
        ImageView ivClose = (ImageView) window.findViewById(R.id.iv_dialog_close);
        Button btnAddNew = (Button) window.findViewById(R.id.btn_dialog_add_new);
        Button btnAddContinue = (Button) window.findViewById(R.id.btn_dialog_add_continue);
        Button btnCancel = (Button) window.findViewById(R.id.btn_dialog_cancel);
        tvMsg.setText(model.getJudgeInfo());
        int recordStatus = model.getRecordStatus();
        // Status 1 removes the new-round button; 2 and 5 hide both actions and the close icon and
        // show only the cancel button, leaving a message with a way out; 3 and any unlisted value
        // keep the layout's own visibility.
        switch (recordStatus){
            case 1:
                btnAddNew.setVisibility(View.GONE);
                break;
            case 2:
                btnCancel.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.GONE);
                btnAddNew.setVisibility(View.GONE);
                btnAddContinue.setVisibility(View.GONE);
                break;
            case 3:
                break;
            case 5:
                btnCancel.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.GONE);
                btnAddNew.setVisibility(View.GONE);
                btnAddContinue.setVisibility(View.GONE);
                break;
        }

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();

                // Starts a fresh round with no earlier id or time.
                GrowthEditActivity.startActivity(mContext, type, TYPE_ADD_RECORD, null, null);//新增
            }
        });
        btnAddContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
                // Hands over the earlier round's id and time, so the editor shows its date in the
                // title and sends the id with every save.
                GrowthEditActivity.startActivity(mContext, type, TYPE_MODIFY_RECORD, model.getRecordId(), model.getRecordTime());//继续本轮记录
            }
        });
        // The close icon and the cancel button both only dismiss; which one shows depends on the
        // status above.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
            }
        });
    }
}
