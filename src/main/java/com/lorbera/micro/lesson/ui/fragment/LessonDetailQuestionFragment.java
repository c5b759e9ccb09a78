/*
 * Shows a paged list of questions for a lesson inside the lesson detail screen, where the user can
 * switch between the whole lesson and the current chapter, show only their own questions, open a
 * question, add a review, or publish a new question. State comes from the host activity (micro id,
 * current chapter, lesson intro): getData and updateViewAndLoadData store the chapter and intro
 * models, and the pull-to-refresh helper then calls loadData with a page number to fetch one page.
 * Event-bus codes and the review result update single rows in place. The listeners set in initView
 * use mPLHelper, which is only assigned later in initViewsAndEvents.
 */
package com.lorbera.micro.lesson.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.ChangeItem;
import com.lorbera.micro.lesson.model.DynamicRemarkOnVO;
import com.lorbera.micro.lesson.model.LessonDirChapterModel;
import com.lorbera.micro.lesson.model.LessonIntroModel;
import com.lorbera.micro.lesson.model.LessonQuestionModel;
import com.lorbera.micro.lesson.model.QuestionListModel;
import com.lorbera.micro.lesson.ui.LessonDetailActivity;
import com.lorbera.micro.lesson.ui.PublishQuestionActivity;
import com.lorbera.micro.lesson.ui.QuestionDetailActivity;
import com.lorbera.micro.lesson.ui.adapter.LessonQuestionAdapter;

public class LessonDetailQuestionFragment extends BaseLazyFragment {

	private RadioGroup radio_group;
    private RadioButton rb_0,rb_1;
    private CheckBox cb_my_answer;
    private LinearLayout ll_bottom;
    private TextView tv_input;
	/**
	 * Used both as the position of the directory fragment in the host's fragmentList and as the
	 * argument to every loadingStart call.
	 */
	private final int FRAGMENT_INDEX_DIR = 1;
	private LinearLayout ll_pay_view,ll_nopay_view;
	
	private LessonDirChapterModel mLessonDirModel;
	private LessonIntroModel mLessonIntroModel;
	private PullRefreshAndLoadMoreHelper<LessonQuestionAdapter> mPLHelper;
	private LessonQuestionAdapter mAdapter;
	/**
	 * Sent with every page request and handed to the helper together with the server total.
	 */
	private int PAGE_SIZE = 10;
	//是否勾选  只看我的提问 0：否 1；是
	private String mIfLookMe = "0";
	/**
	 * mMicroId and mChapterId are recomputed in loadData before each request, and one of them is
	 * blanked so only one scope is sent.
	 */
	private String mMicroId = "";
	private String mChapterId = "";
	//点评的Position
	private int mDianPingPosition;
	//点评的Code
	public static final int REQUEST_CODE_ZONGJIE = 101;
	/**
	 * Set by casting getActivity(), so this fragment only works inside LessonDetailActivity.
	 */
	private LessonDetailActivity parentActivity;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
    }
	
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_lesson_detail_question;
	}

	@Override
	protected void initViewsAndEvents() {
		parentActivity = (LessonDetailActivity)getActivity();
		// Only an initial value; loadData overwrites it on every request.
		mMicroId = ((LessonDetailActivity)getActivity()).getMicroId();
		//初始化 View
		initView();
		MultiStateView multiStateView = (MultiStateView) $(R.id.multiStateView);
		final PtrFrameLayout ptrFrame = (PtrFrameLayout) $(R.id.ptrFrame);
		RecyclerView recyclerView = (RecyclerView) $(R.id.ry_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
		ptrFrame.addUseLazyPapingTouchSlopView(recyclerView);
		mAdapter = new LessonQuestionAdapter(mContext);
		//条目的点击事件
		mAdapter.setOnItemClickListener(new LessonQuestionAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(mContext, QuestionDetailActivity.class);
				// The clicked position indexes the adapter's current list, and that row's id is
				// sent as "dynamicId".
				intent.putExtra("dynamicId", mAdapter.getList().get(position).getId());
				startActivity(intent);
			}
			@Override
			public void onDianPingClick(int position) {
				// Remembered so onActivityResult can mark the same row once the review is saved.
				mDianPingPosition = position;
				Intent intent1 = new Intent(mContext, PublishQuestionActivity.class);
				// The same publish screen is opened with type 4 here and with type 1 from the
				// input box.
				intent1.putExtra("type", 4);
				intent1.putExtra("dynamicId", mAdapter.getList().get(position).getId());
				startActivityForResult(intent1, REQUEST_CODE_ZONGJIE);
				getActivity().overridePendingTransition(R.anim.activity_anim_in, android.R.anim.fade_out);
			}
		});
		// The helper asks for pages through loadListData, and refresh is always allowed.
		mPLHelper = new PullRefreshAndLoadMoreHelper<LessonQuestionAdapter>(mContext, recyclerView, mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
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
		// 2: empty state
		multiStateView.setViewForState(R.layout.empty_view, 2);
		mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
		mPLHelper.addLoadMoreView();
	}
	
	private void initView(){
		ll_pay_view = $(R.id.ll_pay_view);
		ll_nopay_view = $(R.id.ll_nopay_view);
		radio_group = $(R.id.radio_group);
		rb_0 = $(R.id.rb_0);
		rb_1 = $(R.id.rb_1);
		cb_my_answer = $(R.id.cb_my_answer);
		ll_bottom = $(R.id.ll_bottom);
		tv_input = $(R.id.tv_input);
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changing tabs resets the list and reloads; loadData reads rb_0 to choose the
				// scope.
				mPLHelper.resetView();
				mPLHelper.loadingStart(FRAGMENT_INDEX_DIR);
            }
        });
		cb_my_answer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Maps the checkbox to the "1"/"0" flag sent to the server, then reloads from
				// scratch.
				if(isChecked)
					mIfLookMe = "1";
				else
					mIfLookMe = "0";
				mPLHelper.resetView();
				mPLHelper.loadingStart(FRAGMENT_INDEX_DIR);
			}
		});
		tv_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PublishQuestionActivity.class);
				intent.putExtra("type",1);
				intent.putExtra("microId",parentActivity.getMicroId());
				// Sends an empty chapter id when no chapter model has been stored yet.
				intent.putExtra("chapterId",mLessonDirModel!=null ? mLessonDirModel.getId() : "");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_anim_in, android.R.anim.fade_out);
			}
		});
	}

	private void loadData(final int page) {
		// Lesson-wide when rb_0 is checked or the lesson's structure is 1; otherwise chapter-wide.
		// Example: rb_1 checked, structure 2, chapter id "c7" gives microId "" and chapterId "c7".
		// With no stored chapter, mChapterId keeps its previous value. mLessonIntroModel must
		// already be stored by getData or updateViewAndLoadData.
		if(rb_0.isChecked() || mLessonIntroModel.getStructure() == 1){
			mChapterId = "";
			mMicroId = parentActivity.getMicroId();
		}else{
			mMicroId = "";
			if(null != mLessonDirModel){
				mChapterId = mLessonDirModel.getId();
			}
		}
		// Both callbacks report to mPLHelper: failure passes the server message, success passes
		// the page items, the total count and PAGE_SIZE.
		ApiLesson.getCommentPageList(mContext, mIfLookMe,  mMicroId,mChapterId, page, PAGE_SIZE, new ApiBase.ResponseMoldel<QuestionListModel>() {
			@Override
			public void onFailure(int errCode, String msg) {
				mPLHelper.loadingFail(msg);
			}

			@Override
			public void onSuccess(final QuestionListModel responseModel) {
				mPLHelper.loadingSuccessByTotalCount(responseModel.getDatas(), responseModel.getTotal(), PAGE_SIZE);
			}
		});
	}
	
	@Override
	protected void onFirstUserVisible() {
		// getData runs first and may start the first load; updateViewAndLoadData then adjusts the
		// chapter tab and bottom bar.
		getData();
		updateViewAndLoadData();
	}

	private void getData(){
		LessonDirChapterModel currentLessonDir = parentActivity.getCurrentLessonDir();
		final LessonIntroModel lessonIntro = parentActivity.getLessonIntro();
		// Without lesson intro data nothing is stored or shown, and no load starts.
		if(lessonIntro == null){
			return;
		}
		// Casts the fragment at FRAGMENT_INDEX_DIR to LessonDetailDirFragment to read its chapter
		// list.
		final LessonDetailDirFragment lessonDetailDirFragment = (LessonDetailDirFragment) parentActivity.fragmentList.get(FRAGMENT_INDEX_DIR);
		// The paid view and the first load happen only when ifOnline is "1" and the directory list
		// is non-empty; otherwise the unpaid view is shown and no models are stored.
		if (lessonIntro.getIfOnline().equals("1") && !ArrayUtil.isEmpty(lessonDetailDirFragment.getListLessonDir()) ) {
			ll_pay_view.setVisibility(View.VISIBLE);
			ll_nopay_view.setVisibility(View.GONE);
			mLessonDirModel = currentLessonDir;
			mLessonIntroModel = lessonIntro;
			mPLHelper.loadingStart(FRAGMENT_INDEX_DIR);
		} else {
			ll_pay_view.setVisibility(View.GONE);
			ll_nopay_view.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onUserVisible() {
		updateViewAndLoadData();
	}
	
	private void updateViewAndLoadData() {
		final LessonDirChapterModel currentLessonDir = parentActivity.getCurrentLessonDir();
		final LessonIntroModel lessonIntro = parentActivity.getLessonIntro();
		if(lessonIntro == null){
			return;
		}

		// Nothing to do when the stored chapter has a non-empty id equal to the current chapter's
		// id.
		if (mLessonDirModel != null && !TextUtils.isEmpty(mLessonDirModel.getId()) && currentLessonDir != null && mLessonDirModel.getId().equals(currentLessonDir.getId())) {
			return;
		}
		// Without a current chapter, the chapter tab and the bottom input bar are hidden.
		if(currentLessonDir == null){
			rb_1.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		}else{
			rb_1.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
		}
			// Only the chapter tab's list depends on the chapter, so only it is reloaded here.
			if(rb_1.isChecked()){
			mPLHelper.resetView();
			mPLHelper.loadingStart(FRAGMENT_INDEX_DIR);
		}

		// Stored so the id check above can skip the next visit when the chapter is unchanged.
		mLessonDirModel = currentLessonDir;
		mLessonIntroModel = lessonIntro;
	}
	
	@Override
	protected void onUserInvisible() {
		
	}
		//EventBus分发过来的事件
	@Override
	protected void onEventComming(EventCenter eventCenter) {
		super.onEventComming(eventCenter);
		// Only codes 110 and -122 are handled; other codes are ignored.
		switch (eventCenter.getEventCode()) {
			// 刷新提问列表
			case 110:
				// Resets and reloads from the start, just like a filter change.
				mPLHelper.resetView();
				mPLHelper.loadingStart(FRAGMENT_INDEX_DIR);
				break;
			// 更新回答人数
			case -122:
				if(eventCenter.getData() == null) return;
				ChangeItem item = (ChangeItem) eventCenter.getData();
				// Scans every row, so each row whose id matches the event's dynamic id is updated.
				// The close flag is only ever set to "1" here, never cleared.
				for(int i = 0 ; i < mAdapter.getList().size() ; i ++){
					if(mAdapter.getList().get(i).getId().equals(item.getDynamicId())){
						mAdapter.getList().get(i).setAnswerPeopleNumber(item.getAnswerNum());
						if(item.isClose()){
							mAdapter.getList().get(i).setIf_close("1");
						}
						mAdapter.dataSetChangeItemChanged(i);
					}
				}
				break;
		}
	}

	//接收点评成功的回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only review requests that came back with RESULT_OK are handled.
		if(requestCode == REQUEST_CODE_ZONGJIE && resultCode == Activity.RESULT_OK){
			// Only a non-null "data" extra counts; the row at mDianPingPosition is then marked as
			// reviewed.
			DynamicRemarkOnVO dynamicRemarkOnVO = (DynamicRemarkOnVO) data.getSerializableExtra("data");
			if(dynamicRemarkOnVO != null){
				//更新条目
				mAdapter.getList().get(mDianPingPosition).setIf_remarkOn("1");
				mAdapter.dataSetChangeItemChanged(mDianPingPosition);
			}
		}
	}
}
