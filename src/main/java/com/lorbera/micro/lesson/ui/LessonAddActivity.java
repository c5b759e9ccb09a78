/*
 * Lets the user pick a directory in an expandable catalogue of a micro lesson, then hands a video
 * to VideoEditActivity for it. The extras supply the lesson id, a structure flag and an optional
 * file URL, name and duration. getData loads the catalogue through ApiLesson.getCatalogueByUpload,
 * and setAdapter either builds the expandable adapter with its listeners or refreshes the existing
 * one, expanding every group each time. A child's add-lesson click starts VideoEditActivity with
 * REQUEST_CODE_ADD, and onActivityResult decides whether to finish at once or only remember the
 * change for onBackPressed. An EventBus event with code -1000 can switch to another lesson and
 * reload it.
 */
package com.lorbera.micro.lesson.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;
import com.hgdendi.expandablerecycleradapter.ViewProducer;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.LessonUploadDirChildModel;
import com.lorbera.micro.lesson.model.LessonUploadDirModel;
import com.lorbera.micro.lesson.ui.adapter.LessonAddDirAdapter;
import com.lorbera.micro.lesson.ui.widget.GifLoadOneTimeGif;
import com.lorbera.micro.manager.ui.VideoEditActivity;
import com.lorbera.user.model.ActionRewardModel;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 微课增加上传列表
 */
public class LessonAddActivity extends BaseActivity {
    /**
     * fileUrl being empty or not decides several branches: whether a pre-study click does
     * anything, and whether returning from the editor finishes this screen.
     */
    private String microId, fileUrl, fileName;
    /**
     * structure picks the directory id sent to the editor: a value of 1 means the lesson id
     * itself, and any other value means the chosen child's id.
     */
    private int structure, fileTime;

    /**
     * Set only when the editor returns while no file URL was given; read only by onBackPressed.
     */
    private boolean modified = false;

    private RecyclerView recyclerView;
    private LessonAddDirAdapter mAdapter;

    private AlertDialog finishDialog;

    private final int REQUEST_CODE_ADD = 100;

    @Override
    protected void getBundleExtras(Bundle extras) {
        microId = extras.getString("micro_id");
        structure = extras.getInt("structure");
        fileUrl = extras.getString("file_url");
        fileName = extras.getString("file_name");
        fileTime = extras.getInt("file_time");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.lesson_add_layout;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("选择课节", true);
        mTitleBarView.setDivingLineVisibility(View.GONE);
        // The title bar back posts an event with code 600 and finishes without calling setResult,
        // so the modified flag is not consulted on this path.
        mTitleBarView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventCenter(600));
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getData();
    }

    private void getData() {
        mDialog.showLoadingDialog();
        ApiLesson.getCatalogueByUpload(mContext, microId, new ApiBase.ResponseMoldel<List<LessonUploadDirModel>>() {
            @Override
            public void onSuccess(List<LessonUploadDirModel> data) {
                mDialog.closeDialog();
                setAdapter(data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void setAdapter(List<LessonUploadDirModel> mList) {
        // On a reload the existing adapter gets the new list and is re-expanded, and the early
        // return keeps the listeners and the empty view from being set up again.
        if (mAdapter != null) {
            mAdapter.setmList(mList);
            mAdapter.notifyDataSetChanged();
            mAdapter.expandAll();
            return;
        }
        mAdapter = new LessonAddDirAdapter(mContext, mList, structure);

        // Supplies the empty_data_view layout for the adapter to show when there is no data;
        // binding does nothing because the layout is static.
        mAdapter.setEmptyViewProducer(new ViewProducer() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.empty_data_view, parent, false);
                final RecyclerView.ViewHolder holder = new DefaultEmptyViewHolder(view);
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder) {
            }
        });

        mAdapter.setListener(new BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener() {
            @Override
            public void onChildAddPreClicked(BaseExpandableRecyclerViewAdapter.BaseGroupBean baseGroupBean, Object obj) {
                LessonUploadDirChildModel modle = (LessonUploadDirChildModel) obj;
                // Without a file URL, a pre-study click does nothing; with one, a confirm dialog
                // names the chosen directory.
                if (TextUtils.isEmpty(fileUrl)) return;

                mDialog.showConfirmDialog(null, "您当前选择的目录为：" + modle.getName() + "，是否将本视频上传为预习课？",
                        "上传", "取消", new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
            }

            @Override
            public void onChildAddLessonClicked(BaseExpandableRecyclerViewAdapter.BaseGroupBean baseGroupBean, Object obj) {
                LessonUploadDirChildModel modle = (LessonUploadDirChildModel) obj;
                // The group bean is cast to LessonUploadDirModel, so the adapter must deliver
                // groups of that type.
                tioVideoEditActivityAndUpdateCurrentGroupIndex((LessonUploadDirModel) baseGroupBean, modle);
            }

            @Override
            public void onGroupClicked(BaseExpandableRecyclerViewAdapter.BaseGroupBean baseGroupBean) {

            }

            @Override
            public void onChildClicked(BaseExpandableRecyclerViewAdapter.BaseGroupBean baseGroupBean, Object obj) {

            }

            @Override
            public boolean onGroupLongClicked(BaseExpandableRecyclerViewAdapter.BaseGroupBean baseGroupBean) {
                return false;
            }

            @Override
            public boolean onInterceptGroupExpandEvent(BaseExpandableRecyclerViewAdapter.BaseGroupBean baseGroupBean, boolean isExpand) {
                return false;
            }
        });
        recyclerView.setAdapter(mAdapter);
        mAdapter.expandAll();
    }

    private void tioVideoEditActivityAndUpdateCurrentGroupIndex(LessonUploadDirModel groupBean, LessonUploadDirChildModel modle) {

        String directoryIds = "";
        // For example, with structure 1 and a microId of "m1" the editor receives "m1"; with
        // structure 2 it receives the child's getId() value.
        if (structure == 1) {
            directoryIds = microId;
        } else {
            directoryIds = modle.getId();
        }
        VideoEditActivity.actionStart(this, structure, directoryIds, modle.getName(),
                fileUrl, fileName, fileTime, REQUEST_CODE_ADD);
    }

    @Override
    public void onBackPressed() {//系统返回
        // The hardware back reports RESULT_OK only after at least one editor round trip without a
        // file URL; otherwise no result is set.
        if (modified) setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onEventComming(EventCenter event) {
        super.onEventComming(event);
        // The event data must be a Map holding String values under "actionName" and
        // "actionParams"; a missing actionName throws here.
        if (event.getEventCode() == -1000) {
            Map<String, Object> map = (Map<String, Object>) event.getData();
            String actionName = (String) map.get("actionName");
            String actionParams = (String) map.get("actionParams");
            if (actionName.equals("openMicroAddContent")) {
                // The new id replaces microId and getData reloads, which reuses the existing
                // adapter through setAdapter.
                microId = actionParams;
                getData();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled editor counts the same as a finished one. With
        // no file URL, the screen stays open and marks itself modified; with a file URL, it
        // returns RESULT_OK at once.
        if (requestCode == REQUEST_CODE_ADD) {
            if (TextUtils.isEmpty(fileUrl)) modified = true;
            else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Builds a reward dialog from the user module's layout, showing the reward count followed by
     * "个K币" and the reward's info text. Only the cancel text closes it, because outside touches
     * are disabled.
     */
    private void showRewardDialog(ActionRewardModel modle) {
        View view = View.inflate(mContext, com.lorbera.user.R.layout.dialog_reward, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view).create();

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // The window exists only after show(), and clearing its background leaves just the
        // inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(null);
        TextView tv_add_kmoney = (TextView) view.findViewById(com.lorbera.user.R.id.tv_add_kmoney);
        TextView tv_action_text = (TextView) view.findViewById(com.lorbera.user.R.id.tv_action_text);
        TextView tv_cancel = (TextView) view.findViewById(com.lorbera.user.R.id.tv_cancel);
        tv_add_kmoney.setText(modle.getNumber() + "个K币");
        tv_action_text.setText(modle.getInfo());
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

    }

    /**
     * Shows a completion dialog whose animation plays through GifLoadOneTimeGif; the dialog
     * dismisses itself when gifPlayComplete is called.
     */
    private void showDia() {
        View view = View.inflate(mContext, R.layout.pop_add_lesson_finish, null);
        finishDialog = new AlertDialog.Builder(mContext).setView(view).create();

        finishDialog.show();
        finishDialog.getWindow().setBackgroundDrawable(null);

        ImageView im_animation = (ImageView) view.findViewById(R.id.im_animation);
        LinearLayout ll_tv = (LinearLayout) view.findViewById(R.id.ll_tv);

        // The drawable, the target ImageView and the count 1 are passed to the loader, and the
        // listener's completion callback is the only thing that closes finishDialog.
        GifLoadOneTimeGif.loadOneTimeGif(mContext, R.drawable.ic_add_lesson_content, im_animation, 1,
                new GifLoadOneTimeGif.GifListener() {
                    @Override
                    public void gifPlayComplete() {
                        finishDialog.dismiss();
                    }
                });
    }
}
