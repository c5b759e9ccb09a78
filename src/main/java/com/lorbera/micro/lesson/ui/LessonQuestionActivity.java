/*
 * Shows a paged, pull-to-refresh list of question entries for the lesson whose id arrives in the
 * "microId" extra, fetched through ApiLesson.getCommentPageList. PullRefreshAndLoadMoreHelper
 * drives the paging: it calls loadData with a page number, and loadData reports each result or
 * failure back to it. Checking or unchecking cb_my_answer flips mIfLookMe between "1" and "0" and
 * restarts from page 1, and event 110 restarts the same way. Event -122 patches matching rows in
 * place. Tapping a row opens QuestionDetailActivity, while onDianPingClick opens
 * PublishQuestionActivity for a result and marks that row when the result comes back.
 */
package com.lorbera.micro.lesson.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrClassicFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.ChangeItem;
import com.lorbera.micro.lesson.model.DynamicRemarkOnVO;
import com.lorbera.micro.lesson.model.LessonQuestionModel;
import com.lorbera.micro.lesson.model.QuestionListModel;
import com.lorbera.micro.lesson.ui.adapter.LessonQueAdapter;
import com.lorbera.user.model.ActionRewardModel;

public class LessonQuestionActivity extends BaseActivity {

    private ImageView im_finish;
    private CheckBox cb_my_answer;
    private RecyclerView ry_question;
    private MultiStateView multiStateView;
    private PtrClassicFrameLayout ptrFrame;
    private TextView tv_publish;
    private  String microId;
    /**
     * Sent as the request's page size and also handed to loadingSuccessByTotalCount, so the
     * request and the helper always work with one page size.
     */
    private int PAGE_SIZE = 10;
    private LessonQueAdapter mAdapter;
    private PullRefreshAndLoadMoreHelper<LessonQueAdapter> mPLHelper;
    /**
     * First argument of every list request. It is "0" by default and "1" while cb_my_answer is
     * checked, so changing it only affects requests made after the change.
     */
    private String mIfLookMe="0";

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The extra is cast to String, so a value of any other type throws ClassCastException. A
        // missing key leaves microId null, and that null is sent on to the request and to the
        // publish screen as is.
        microId= (String) extras.get("microId");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lesson_question;
    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        ry_question.setLayoutManager(manager);
        ry_question.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
        ptrFrame.addUseLazyPapingTouchSlopView(ry_question);
        mAdapter = new LessonQueAdapter(mContext);
        mAdapter.setOnItemClickListener(new LessonQueAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent=new Intent(mContext,QuestionDetailActivity.class);
                // The position indexes the adapter's current list, and that row's id travels as
                // "dynamicId".
                intent.putExtra("dynamicId",mAdapter.getList().get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onDianPingClick(int position) {
                // Stored so onActivityResult knows which row to mark. The index is read against
                // the list as it stands when the result arrives, not as it was when the click
                // happened.
                mDianPingPosition=position;
                Intent publishIntent = new Intent(mContext, PublishQuestionActivity.class);
                publishIntent.putExtra("type", 4);
                publishIntent.putExtra("dynamicId", mAdapter.getList().get(position).getId());
                // Request code 103 is the only one onActivityResult acts on.
                startActivityForResult(publishIntent, 103);
                overridePendingTransition(R.anim.activity_anim_in, android.R.anim.fade_out);
            }
        });
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, ry_question, mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int pageNo) {
                loadData(pageNo);
            }

            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }
        });
        mPLHelper.addPullToRefrensh(ptrFrame);
        // Registers layout_answer_empty for state 2 of multiStateView before the helper installs
        // its default loading and fail views.
        multiStateView.setViewForState(R.layout.layout_answer_empty, 2);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        // The first load always starts at page 1. Later pages are requested by the helper through
        // loadListData.
        mPLHelper.loadingStart(1);
    }

    private void loadData(int pageNo) {
        // Each call sends exactly one request. On success the page's items, the server total and
        // PAGE_SIZE go to the helper; on failure only the message goes.
        ApiLesson.getCommentPageList(mContext,mIfLookMe,microId,"0", pageNo, PAGE_SIZE, new ApiBase.ResponseMoldel<QuestionListModel>() {
            @Override
            public void onFailure(int error, String message) {
                mPLHelper.loadingFail(message);
            }

            @Override
            public void onSuccess(QuestionListModel responseModel) {
                mPLHelper.loadingSuccessByTotalCount(responseModel.getDatas(), responseModel.getTotal(), PAGE_SIZE);
            }
        });
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        // Any code other than 110 or -122 is ignored here after the base class has seen it.
        switch (eventCenter.getEventCode()){
            case 110:
                // resetView runs before loadingStart(1), so the reload begins from a reset list
                // rather than adding to the old one.
                mPLHelper.resetView();
                mPLHelper.loadingStart(1);
                break;
            case -122:
                // Null data returns before the cast. Data of any type other than ChangeItem would
                // throw at the cast.
                if(eventCenter.getData()==null) return;
                ChangeItem changeItem= (ChangeItem) eventCenter.getData();
                // The loop has no break, so every row whose id matches is updated, not just the
                // first.
                for(int i=0;i<mAdapter.getList().size();i++){
                    if(mAdapter.getList().get(i).getId().equals(changeItem.getDynamicId())){
                        mAdapter.getList().get(i).setAnswerPeopleNumber(changeItem.getAnswerNum());
                        // The close flag only ever sets if_close to "1" here. A false flag leaves
                        // the row's current value alone.
                        if(changeItem.isClose()){
                            mAdapter.getList().get(i).setIf_close("1");
                        }
                        // Only the changed row is refreshed, not the whole list.
                        mAdapter.dataSetChangeItemChanged(i);
                    }
                }
                break;
        }
    }

    private void initView() {

        im_finish=$(R.id.im_finish);
        cb_my_answer=$(R.id.cb_my_answer);
        ry_question=$(R.id.ry_question);
        multiStateView=$(R.id.multiStateView);
        ptrFrame=$(R.id.ptrFrame);
        tv_publish=$(R.id.tv_publish);
        im_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cb_my_answer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // With b true the filter becomes "1", otherwise "0". In both cases the list is
                // reset and reloaded from page 1, so rows from the old filter never mix with new
                // ones.
                if(b){
                    mIfLookMe="1";
                }else{
                    mIfLookMe="0";
                }
                mPLHelper.resetView();
                mPLHelper.loadingStart(1);
            }
        });
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 with an empty chapterId is sent. The screen is started without asking for
                // a result, so nothing comes back through onActivityResult for it.
                Intent publishIntent = new Intent(mContext, PublishQuestionActivity.class);
                publishIntent.putExtra("type", 1);
                publishIntent.putExtra("microId", microId);
                publishIntent.putExtra("chapterId", "");
                startActivity(publishIntent);
                overridePendingTransition(R.anim.activity_anim_in, android.R.anim.fade_out);
            }
        });
    }
    private int mDianPingPosition;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 103 with RESULT_OK is handled. Any other request code or result leaves the
        // list unchanged.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            DynamicRemarkOnVO model = (DynamicRemarkOnVO) intent.getSerializableExtra("data");
            if(model!=null && model.getRankStudent()!=null){
                model.getRankStudent().size();
            }
            // A non-null "data" extra marks the stored row with if_remarkOn "1" and refreshes only
            // that row.
            if (model!= null) {
                mAdapter.getList().get(mDianPingPosition).setIf_remarkOn("1");
                mAdapter.dataSetChangeItemChanged(mDianPingPosition);
            }

        }
    }
    /**
     * Builds the dialog from dialog_reward and shows it. After it is shown, the window background
     * is cleared and touches outside stop closing it, so tv_cancel or the back key are the ways
     * out.
     */
    private void showRewardDialog(ActionRewardModel actionRewardModel) {
        View rewardView = View.inflate(mContext, com.lorbera.user.R.layout.dialog_reward, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(rewardView)
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(null);
        //获得奖励
        TextView mAddKmoneyText = (TextView) rewardView.findViewById(com.lorbera.user.R.id.tv_add_kmoney);
        //行为动作文本
        TextView mActionText = (TextView) rewardView.findViewById(com.lorbera.user.R.id.tv_action_text);
        //取消
        TextView mCancleText = (TextView) rewardView.findViewById(com.lorbera.user.R.id.tv_cancel);

        // The reward count from getNumber is shown followed by a fixed suffix. getInfo fills the
        // action text.
        mAddKmoneyText.setText(actionRewardModel.getNumber() + "个K币");
        mActionText.setText(actionRewardModel.getInfo());
        mCancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

}
