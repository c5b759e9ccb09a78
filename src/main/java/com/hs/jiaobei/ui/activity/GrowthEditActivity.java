/*
 * Edits one round of per-student growth values (temperature, height or weight, per the type extra)
 * for the currently selected class. The launcher passes the type, the record mode and, when
 * continuing, the earlier round's id and time. initViewsAndEvents builds the title and buttons,
 * then loadData fetches the student rows into listData, which the adapter shows. Save and finish
 * both go through saveRecord, which checks listData, serialises it to JSON and posts it with the
 * record id. The static dataChanged flag is also reachable from outside this class: it blocks a
 * save with nothing changed, triggers the discard-or-save prompt on back, and is cleared after a
 * successful save and in finish.
 */
package com.hs.jiaobei.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiGrowth;
import com.hs.jiaobei.model.GrowthStudentEditModel;
import com.hs.jiaobei.ui.adapter.GrowthEditAdapter;
import com.hs.jiaobei.utils.GrowthUtil;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DateUtil;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;

import java.util.List;

public class GrowthEditActivity extends BaseActivity {
    /**
     * Static, so it outlives any single instance; finish() resets it so the next screen does not
     * start with a stale true.
     */
    public static boolean dataChanged = false;//外部修改过数据. true:修改了数据
    private RecyclerView mRecyclerview;
    private GrowthEditAdapter mAdapter;
    private int type;//1-体温,2-身高,3-体重
    private int typeRecord;//1-新增, 2-继续新增
    private List<GrowthStudentEditModel> listData;//数据
    private Long lastRecordTime;
    private String lastRecordId;

    private String selectClazzId;//当前班级id

    private final int TYPE_SAVE = 1;//保存,继续新增
    private final int TYPE_FINISH = 2;//结束本次新增

    /**
     * Empty values are left out of the intent, so the receiver sees a null id and a zero time for
     * a fresh record; an empty string and a null id are treated alike.
     */
    public static void startActivity(Context context, int type, int typeRecord, String lastRecordId, Long lastRecordTime) {
        Intent intent = new Intent(context, GrowthEditActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("type_record", typeRecord);
        if(!TextUtils.isEmpty(lastRecordId))intent.putExtra("str_last_record_id", lastRecordId);
        if(lastRecordTime != null && lastRecordTime != 0)intent.putExtra("str_last_record_time", lastRecordTime);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_growth_edit;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        type = extras.getInt("type");
        typeRecord = extras.getInt("type_record");
        // Bundle.getLong yields 0 when the key is missing, so a new record ends up with 0 here
        // rather than null; the checks below test for both.
        lastRecordTime = extras.getLong("str_last_record_time");
        lastRecordId = extras.getString("str_last_record_id");
    }

    @Override
    protected void initViewsAndEvents() {
        String strTime = "";
        // Only a continued round has a time, so only its title gets the yyyy.MM.dd date after the
        // type name.
        if (lastRecordTime != null && lastRecordTime != 0) {
            strTime = DateUtil.timestampToDate(lastRecordTime, "yyyy.MM.dd");
        }
        String title = "记录" + GrowthUtil.getTypeName(type) + strTime;
        initTitleBar(title, true);

        TextView tvExample = (TextView) $(R.id.tv_growth_example);
        tvExample.setText(GrowthUtil.getExampleTxt(type));

        mTitleBarView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus leaves the list before dataChanged is read, so a row that acts on losing
                // focus does so first.
                mRecyclerview.clearFocus();
                if (dataChanged) {
                    showDialogonBackPressed();
                } else {
                    finish();
                }
            }
        });

        // With no selected class, selectClazzId stays null and is sent that way in both requests.
        ClazzModel clazzModel = UserPreferences.getSelectClass();
        if (clazzModel != null) {
            selectClazzId = clazzModel.getClazzId();
        }

        //结束记录
        $(R.id.tv_growth_finish_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerview.clearFocus();
                // Finishing needs at least one non-zero value; a list with no entries is refused
                // with a toast.
                if (hasInputData()) {
                    showDialogFinishConfirm();
                } else {
                    mToast.showMessage("请输入数据");
                }
            }
        });

        //保存
        $(R.id.tv_growth_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerview.clearFocus();
                // A plain save that stays on the screen; saveRecord rejects it while dataChanged
                // is false.
                saveRecord(TYPE_SAVE, false);
            }
        });

        mRecyclerview = (RecyclerView) $(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(manager);
        // 15dp of row spacing, converted to pixels for the decoration.
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 15)));
        mAdapter = new GrowthEditAdapter(mContext, this.type);
        mRecyclerview.setAdapter(mAdapter);

        loadData();
    }

    private void loadData() {
        mDialog.showLoadingDialog();
        ApiGrowth.listStudentRecord(mContext, selectClazzId, type, typeRecord, new ApiBase.ResponseMoldel<List<GrowthStudentEditModel>>() {
            @Override
            public void onSuccess(List<GrowthStudentEditModel> studentRecordModels) {
                mDialog.closeDialog();
                // A null or empty result is shown as a service error and listData keeps its
                // previous value.
                if (studentRecordModels == null || studentRecordModels.size() == 0) {
                    mToast.showMessage(R.string.net_service_error);
                } else {
                    listData = studentRecordModels;
                    mAdapter.setList(listData);
                    mAdapter.notifyDataSetChanged();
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
     * 保存记录
     *
     * @param saveType 1-继续新增 2-结束记录
     * @param isBack   是否是退出
     */
    private void saveRecord(final int saveType, final boolean isBack) {
        // Only the plain save requires changes; finishing may resend unchanged data to close the
        // round.
        if (saveType == TYPE_SAVE && !dataChanged) {
            mToast.showMessage("您尚未修改数据");
            return;
        }

        // One row out of range for this type blocks the whole upload, and nothing is sent.
        if (hasAbnormalData()) {
            mToast.showMessage("有异常数据, 请检查您的数据");
            return;
        }
        // Every row is sent, edited or not, as one JSON array together with lastRecordId, which is
        // null for a new round.
        String data = new Gson().toJson(listData);

        mDialog.showLoadingDialog();
        ApiGrowth.addGrowthRecord(mContext, selectClazzId, type, data, saveType, lastRecordId, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object object) {
                mDialog.closeDialog();
                // Finishing closes the screen; a plain save closes it only when started from the
                // back prompt, otherwise it clears dataChanged so another save needs fresh edits.
                if(saveType == TYPE_FINISH){
                    mToast.showMessage(R.string.growth_finish_success);
                    finish();
                }else {
                    mToast.showMessage(R.string.growth_save_success);
                    if (isBack) {
                        finish();
                    } else {
                        dataChanged = false;
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure dataChanged is left as it was, so the user can retry the same save.
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * 判断是否有异常数据
     *
     * @return true:有异常
     */
    private boolean hasAbnormalData() {
        // Returns at the first row GrowthUtil rejects for the current type; an empty list counts
        // as normal.
        for (GrowthStudentEditModel student : listData) {
            Float argument = student.getArgument();
            if (!GrowthUtil.isNormalArguments(type, argument)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true:有数据输入
     */
    private boolean hasInputData() {
        if (listData == null) {
            return false;
        }
        for (GrowthStudentEditModel student : listData) {
            Float argument = student.getArgument();
            // Null and 0 both count as no entry; for example arguments null, 0 and 36.5 give true
            // at the third row.
            if (argument != null && argument != 0) {
                return true;
            }
        }
        return false;
    }

    public void showDialogonBackPressed() {
        final AlertDialog mFollowDialog = new AlertDialog.Builder(mContext).create();
        mFollowDialog.show();
        mFollowDialog.setCanceledOnTouchOutside(false);

        Window window = mFollowDialog.getWindow();
        window.setContentView(R.layout.dialog_growth_save);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(DensityUtil.dip2px(mContext, 280), WindowManager.LayoutParams.WRAP_CONTENT);
        Button btnExit = (Button) window.findViewById(R.id.btn_dialog_exit);
        Button btnSave = (Button) window.findViewById(R.id.btn_dialog_save);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the edits; finish() also clears dataChanged.
                mFollowDialog.cancel();
                finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
                // 1 is TYPE_SAVE; isBack true makes a successful save close the screen, while a
                // failure keeps it open.
                saveRecord(1, true);
            }
        });
    }

    /**
     * 结束记录 提示框
     */
    public void showDialogFinishConfirm() {
        final AlertDialog mFollowDialog = new AlertDialog.Builder(mContext).create();
        mFollowDialog.show();
        mFollowDialog.setCanceledOnTouchOutside(false);

        Window window = mFollowDialog.getWindow();
        window.setContentView(R.layout.dialog_growth_save);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(DensityUtil.dip2px(mContext, 280), WindowManager.LayoutParams.WRAP_CONTENT);

        // Same layout as the back prompt, with the message and both button labels replaced for the
        // finish question.
        TextView tv = (TextView) window.findViewById(R.id.tv_dialog_msg);
        tv.setText(R.string.growth_finish_hint);
        Button btnExit = (Button) window.findViewById(R.id.btn_dialog_exit);
        btnExit.setText("取消");
        Button btnSave = (Button) window.findViewById(R.id.btn_dialog_save);
        btnSave.setText("结束");
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; nothing is saved.
                mFollowDialog.cancel();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFollowDialog.cancel();
                saveRecord(TYPE_FINISH, false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        mRecyclerview.clearFocus();
        // Same rule as the title-bar back button.
        if (dataChanged) {
            showDialogonBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path that calls finish(), including the successful-save branches and
        // the discard button.
        dataChanged = false;
    }

    /**
     * Gives each row a bottom gap and only the first row a top gap, so with 15dp every space
     * between rows and at both ends is 15dp rather than 30dp.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            // Add top margin only for the first item
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }
}
