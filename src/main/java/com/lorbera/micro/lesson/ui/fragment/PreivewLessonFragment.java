/*
 * Shows a paged list of assigned tasks from ApiLesson.getAssignTaskList, built lazily when the
 * fragment first becomes visible, which also requests page 1 at once. PullRefreshAndLoadMoreHelper
 * asks loadData for each page, and every request sends the current isHistory flag. Event 500
 * replaces that flag; both 500 and 400 reset the helper and reload page 1. Tapping a row opens
 * task details, while its options popup offers editing in SecondAssignActivity or, after
 * confirmation, deleting the task, which removes the row locally on success. A reward dialog shows
 * a count and info text from an ActionRewardModel.
 */
package com.lorbera.micro.lesson.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.AssignTaskMoudel;
import com.lorbera.micro.lesson.model.TaskResultMoudel;
import com.lorbera.micro.lesson.ui.SecondAssignActivity;
import com.lorbera.micro.lesson.ui.TaskDetailsActivity;
import com.lorbera.micro.lesson.ui.adapter.AssignTaskAdapter;
import com.lorbera.user.model.ActionRewardModel;

import java.util.List;

public class PreivewLessonFragment extends BaseLazyFragment {

    private MultiStateView multiStateView;

    private PtrFrameLayout ptrFrame;
    private RecyclerView rv_previewTask;

    /**
     * Null until the first visibility builds it, so both event cases check it before reloading.
     */
    private PullRefreshAndLoadMoreHelper<AssignTaskAdapter> mPLHelper;

    final int PAGE_SIZE = 15;

    private AssignTaskAdapter assignTaskAdapter;

    /**
     * Sent unchanged with every list request. It starts at 1 and is overwritten by the int data of
     * event 500.
     */
    private int isHistory = 1;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_previewlesson;
    }

    @Override
    protected void onFirstUserVisible() {
        // Unlike the lesson list, this has no precondition: setRecycleView always ends by
        // requesting page 1.
        setRecycleView();
    }

    @Override
    protected void initViewsAndEvents() {
        multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);
        rv_previewTask = $(R.id.rv_previewTask);
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    private void setRecycleView() {
        rv_previewTask.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 12)));
        assignTaskAdapter = new AssignTaskAdapter(mContext);
        assignTaskAdapter.setListener(new AssignTaskAdapter.onItemClickListener() {
            @Override
            public void onItem(int position) {
                int id = assignTaskAdapter.getList().get(position).getId();
                // The task id is passed as a String, together with a fixed 0 as the third
                // argument.
                TaskDetailsActivity.actionStart(getActivity(),String.valueOf(id),0);//进入预热详情
            }

            @Override
            public void onOption(int position, View rootView) {
                showPopwindowMore(position, rootView);
            }
        });
        mPLHelper = new PullRefreshAndLoadMoreHelper<AssignTaskAdapter>(mContext, rv_previewTask,
                assignTaskAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int page) {
                loadData(page);
            }

            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }
        });
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();

        // Starts loading right after the helper is wired up, so the first time the fragment
        // becomes visible it fetches page 1 with the current isHistory.
        mPLHelper.loadingStart(1);
    }


    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds only a bottom gap under each item.
            outRect.bottom = space;
        }
    }

    //popwindow 透明度操作
    public static void setBackgroundAlpha(Activity context, float bgAlpha) {
        // A value of exactly 1 clears the window dim; any other value, such as the 0.9 used when
        // the popup opens, sets it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }

    public void showPopwindowMore(final int position, View view) {

        //弹窗出现透明度
        setBackgroundAlpha(getActivity(), 0.9f);
        View inflate = View.inflate(mContext, R.layout.popup_task_more, null);
        final PopupWindow popupWindow = new PopupWindow(inflate,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));//设置透明背景 后面效果明显
        popupWindow.setOutsideTouchable(true);//设置点击外面可以消失
        //弹窗位置
        popupWindow.showAsDropDown(view, 0, 0);
        // Registered after showAsDropDown, but it still runs on every dismissal, including the
        // explicit dismiss calls in the click handlers.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(getActivity(), 1f);
            }
        });

        TextView changeView = (TextView) inflate.findViewById(R.id.tv_change);
        TextView tv_delete = (TextView) inflate.findViewById(R.id.tv_delete);
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssignTaskMoudel assignTaskMoudel = assignTaskAdapter.getList().get(position);
                Intent intent = new Intent(getActivity(), SecondAssignActivity.class);
                // The whole task model travels in the intent, so AssignTaskMoudel has to be
                // Serializable or Parcelable; type 1 is passed alongside it. The activity is
                // started without requesting a result, so the list is not reloaded from here.
                intent.putExtra("changeTask", assignTaskMoudel);
                intent.putExtra("type", 1);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Deletion runs only after the user confirms.
                mDialog.showConfirmDialog(null, "确定要删除本预习课吗？", "确定", "取消", new Runnable() {
                    @Override
                    public void run() {
                        deleteTask(position);
                    }
                });
            }
        });

    }

    private void deleteTask(final int position) {
        int id = assignTaskAdapter.getList().get(position).getId();
        mDialog.showLoadingDialog();

        ApiLesson.delectTask(mContext, id, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object obj) {

                mDialog.closeDialog();
                mToast.showMessage("删除成功！");
                // Removes the row locally; unlike the lesson list, no event is posted afterwards.
                assignTaskAdapter.dataSetChangeItemRemoved(position);
            }

            @Override
            public void onFailure(int code, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }

        });
    }

    private void loadData(int page) {
        ApiLesson.getAssignTaskList(mContext, 0, isHistory, page, PAGE_SIZE, new ApiBase.ResponseMoldel<TaskResultMoudel>() {
            @Override
            public void onFailure(int code, String message) {
                // Code -2 is ignored. Any other code shows its message through the helper and is
                // logged.
                if (code != -2) {
                    mPLHelper.loadingFail(message);
                    Log.d(TAG_LOG, "onFailure: " + code);
                }
            }

            @Override
            public void onSuccess(TaskResultMoudel taskResultMoudel) {
                List<AssignTaskMoudel> datas = taskResultMoudel.getDatas();
                mPLHelper.loadingSuccessByTotalCount(datas, taskResultMoudel.getTotal(), PAGE_SIZE);

            }
        });

    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

        switch (eventCenter.getEventCode()) {
            case 500:
                // The event data is cast to int, so the sender has to post an Integer.
                isHistory = (int) eventCenter.getData();
                // Before the list is first shown there is no helper yet. The list then loads
                // with the new isHistory.
                if (mPLHelper == null) break;
                mPLHelper.resetView();
                mPLHelper.loadingStart(1);
                break;
            // Reloads page 1 with isHistory unchanged.
            case 400:
                int typeId = (int) eventCenter.getData();
                if (mPLHelper == null) break;
                mPLHelper.resetView();
                mPLHelper.loadingStart(1);
                break;
        }
    }


    //显示学豆信息
    private void showRewardDialog(ActionRewardModel model) {
        // The layout and view ids come from the user module's resources rather than from this
        // module's R.
        View view = View.inflate(mContext, com.lorbera.user.R.layout.dialog_reward, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(view)
                .create();
        dialog.show();
        // Touches outside the dialog do not close it, so the cancel view is the in-dialog way to
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        //使用自定布局的背景透明化
        dialog.getWindow().setBackgroundDrawable(null);

        TextView tv_count = (TextView) view.findViewById(com.lorbera.user.R.id.tv_add_kmoney);
        TextView tv_action = (TextView) view.findViewById(com.lorbera.user.R.id.tv_action_text);
        TextView tv_cancel = (TextView) view.findViewById(com.lorbera.user.R.id.tv_cancel);

        // The number is concatenated in front of the K币 suffix, so a value of 5 shows as "5个K币".
        tv_count.setText(model.getNumber() + "个K币");
        tv_action.setText(model.getInfo());

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
}
