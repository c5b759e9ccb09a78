/*
 * Shows a paged list of micro lessons, loading PAGE_SIZE rows at a time from
 * ApiLesson.pageListMicro filtered by the current termId. The RecyclerView, LessonAdapter and
 * PullRefreshAndLoadMoreHelper are built only on first visibility. From then on the helper drives
 * paging by calling back into loadData. Events 300 and 600, and a successful add-content result,
 * reset the helper and reload page 1. Row taps open the detail or add-content screens, or a
 * more-actions popup whose options depend on the lesson's online flag. Online/offline changes and
 * deletes update the adapter in place, and post event 200 when the changed row is one of the first
 * LESSON_SIZE_IN_HOME rows.
 */
package com.lorbera.micro.lesson.ui.fragment;

import android.app.Activity;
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
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.LessonModel;
import com.lorbera.micro.lesson.model.LessonResultModel;
import com.lorbera.micro.lesson.ui.LessonAddActivity;
import com.lorbera.micro.lesson.ui.LessonDetailsActivity;
import com.lorbera.micro.lesson.ui.adapter.LessonAdapter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 微课程列表
 */
public class MicroLessonListFragment extends BaseLazyFragment {

    private static final String TAG = "MicroLessonListFragment";
    private MultiStateView multiStateView;

    private PtrFrameLayout ptrFrame;
    private RecyclerView mRecyclerview;
    /**
     * Null until onFirstUserVisible calls setRecyclerview, so the event and result handlers check
     * it for null before using it.
     */
    private PullRefreshAndLoadMoreHelper<LessonAdapter> mPLHelper;
    private LessonAdapter mAdapter;
    /**
     * Rows requested per page. The same value is passed to loadingSuccessByTotalCount together
     * with the server's total.
     */
    final int PAGE_SIZE = 15;

    /**
     * onActivityResult reloads page 1 only for this request code combined with RESULT_OK.
     */
    private final int REQUEST_CODE_ADD = 101;

    /**
     * Row-position threshold: an online change or delete at positions 0 to 2 posts
     * EventCenter(200), while one at position 3 or later posts nothing.
     */
    public static final int LESSON_SIZE_IN_HOME = 3;
    private String termId = null;//当前选择的学期
    /**
     * Set to true once event 300 has delivered a term. onFirstUserVisible starts the first load
     * only when this is true, so no page is requested automatically before a term arrives.
     */
    private boolean termChosen;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_microlesson_list;
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void initViewsAndEvents() {
        multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);
        mRecyclerview = $(R.id.recyclerview);
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        // Event 300 carries the chosen term id as a String in its data. Event 600's data is not
        // read; it only reloads page 1 under whatever termId is already set.
        switch (eventCenter.getEventCode()) {
            case 300:
                //切换微课分组
                termId = (String) eventCenter.getData();
                termChosen = true;
                // Before the list is first shown there is no helper yet. The list then loads
                // under the new term.
                if (mPLHelper == null) break;
                mPLHelper.resetView();
                mPLHelper.loadingStart(1);
                break;
            case 600://更新第一页
                if (mPLHelper == null) break;
                mPLHelper.resetView();
                mPLHelper.loadingStart(1);
                break;
        }
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onFirstUserVisible() {
        // The list, adapter and mPLHelper are created here on first visibility, not in
        // initViewsAndEvents. The first page is requested here only when event 300 came first.
        setRecyclerview();
        if (termChosen) mPLHelper.loadingStart(1);
    }

    private void setRecyclerview() {
        // 12 dp is converted to pixels for the device density, and SpacesItemDecoration adds that
        // gap below every row.
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 12)));
        mAdapter = new LessonAdapter(mContext);

        mAdapter.setOnItemClickListener(new LessonAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // The lesson is looked up by adapter position, and only its id is passed on, under
                // the key micro_id.
                LessonModel model = mAdapter.getList().get(position);
                Intent intent = new Intent(mContext, LessonDetailsActivity.class);
                intent.putExtra("micro_id", model.getId());
                getActivity().startActivity(intent);
            }

            @Override
            public void onAddClick(int position) {
                LessonModel model = mAdapter.getList().get(position);
                Intent intent = new Intent(mContext, LessonAddActivity.class);
                intent.putExtra("micro_id", model.getId());
                Log.d(TAG, "onAddClick: " + model.getStructure());
                // getStructure returns a String that is parsed here, so the extra is stored as an
                // Integer rather than as text.
                intent.putExtra("structure", Integer.valueOf(model.getStructure()));
                // Started through the host activity, so the result for REQUEST_CODE_ADD goes to
                // the activity's onActivityResult, which hands it on to this fragment.
                getActivity().startActivityForResult(intent, REQUEST_CODE_ADD);
            }

            @Override
            public void onMoreClick(int position, View rootView) {
                showPopwindowMore(position, rootView);
            }

            @Override
            public void onCreateClick(View view) {
                //启用h5制作微课的页面入口
                FrameworkLibManager.getLibListener().startNativeWeb(mContext, "micro-create", null);
            }

        });

        // The helper owns paging. It calls loadListData with the page number to fetch, and
        // loadData reports the outcome back through loadingSuccessByTotalCount or loadingFail.
        mPLHelper = new PullRefreshAndLoadMoreHelper<LessonAdapter>(
                mContext, mRecyclerview, mAdapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
                    @Override
                    public void loadListData(int page) {
                        loadData(page);
                    }

                    @Override
                    public boolean checkCanDoRefresh() {
                        // Pull-to-refresh is allowed at any moment, with no condition.
                        return true;
                    }
                });
        // Attaches the pull frame, the first-load/failure state view and the load-more footer to
        // the helper. No request is started here.
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
    }

    private void loadData(int page) {

        // The two zeros and the null are fixed arguments; only termId and page change between
        // calls. termId is still null if no event 300 has arrived, for example when the user pulls
        // to refresh first.
        ApiLesson.pageListMicro(mContext, 0, 0, null, termId, page, PAGE_SIZE,
                new ApiBase.ResponseMoldel<LessonResultModel>() {
                    @Override
                    public void onSuccess(LessonResultModel obj) {

                        // Passes the page's rows and the server's total count back to the helper,
                        // which decides how to show them.
                        mPLHelper.loadingSuccessByTotalCount(obj.getDatas(), obj.getTotal(), PAGE_SIZE);

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Failure code -2 returns without touching the helper. Every other code
                        // passes its message to loadingFail.
                        if (code == -2) {
                            return;
                        }
                        mPLHelper.loadingFail(message);
                    }
                });

    }

    /**
     * Adds a fixed bottom gap under each item and no other offset.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // content added to a lesson: reload the first page
        if (requestCode == REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK && mPLHelper != null) {
            mPLHelper.resetView();
            mPLHelper.loadingStart(1);
        }
    }

    //popwindow 透明度操作
    public static void setBackgroundAlpha(Activity context, float bgAlpha) {
        // Changes the alpha of the whole host window. The value must be exactly 1 to clear
        // FLAG_DIM_BEHIND; any other value sets it. showPopwindowMore passes 0.9 on open, and its
        // dismiss listener passes 1.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }

    /**
     * Shows the more-actions popup for the row at position, anchored below the given view.
     */
    public void showPopwindowMore(final int position, View view) {

        //弹窗出现透明度

        setBackgroundAlpha(getActivity(), 0.9f);
        View inflate = View.inflate(mContext, R.layout.popup_lesson_more, null);
        // Making the popup focusable, together with the transparent background and outside touch,
        // lets an outside tap or the back key dismiss it. That dismissal runs the listener that
        // restores full alpha.
        final PopupWindow popupWindow = new PopupWindow(inflate,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));//设置透明背景 后面效果明显
        popupWindow.setOutsideTouchable(true);//设置点击外面可以消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(getActivity(), 1f);
            }
        });

        //弹窗位置
        popupWindow.showAsDropDown(view, 0, 0);

        //popwindow 自定义部分
        TextView tv_on = (TextView) inflate.findViewById(R.id.tv_on);
        TextView tv_off = (TextView) inflate.findViewById(R.id.tv_off);
        TextView tv_delete = (TextView) inflate.findViewById(R.id.tv_delete);
        TextView tv_change_dir = (TextView) inflate.findViewById(R.id.tv_change_dir);
        TextView tv_change_lesson = (TextView) inflate.findViewById(R.id.tv_change_lesson);

        // The row is read when the popup opens. The click handlers below reuse the same position
        // later.
        LessonModel lessonModel = mAdapter.getList().get(position);

        // ifOnline is a String parsed to an Integer. For "1", only tv_off stays visible. For any
        // other number, such as "0", every option except tv_off is shown.
        Integer onlineState = Integer.valueOf(lessonModel.getIfOnline());

        if (onlineState != null && onlineState == 1) {
            tv_on.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
            tv_change_dir.setVisibility(View.GONE);
            tv_change_lesson.setVisibility(View.GONE);
        } else {
            tv_off.setVisibility(View.GONE);
        }

        tv_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // Going online runs immediately, whereas taking a lesson offline and deleting it
                // both ask for confirmation first.
                operationOnline(position, 1);
            }
        });

        tv_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                mDialog.showConfirmDialog(null, "您确定要下架本课程吗？",
                        "确定", "取消", new Runnable() {
                            @Override
                            public void run() {
                                operationOnline(position, 0);
                            }
                        });
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                mDialog.showConfirmDialog(null, "课程删除后，将不可恢复，是否继续删除操作？",
                        "删除", "取消", new Runnable() {
                            @Override
                            public void run() {
                                deleteLesson(position);
                            }
                        });
            }
        });
        tv_change_dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                LessonModel model = mAdapter.getList().get(position);
                // Builds the parameters for the directory-manager web page from the lesson's
                // fields, copying each value under the key shown.
                HashMap<String, String> map = new HashMap<>();
                map.put("microId", model.getId());
                map.put("gradeId", model.getGradeId());
                map.put("subjectId", model.getSubjectId());
                map.put("vId", model.getVersion());
                map.put("bookType", model.getBookType());
                map.put("hightBookType", model.getHightBookType());
                map.put("bookTypeNumber", model.getBookTypeNumber());
                map.put("if_self_build", model.getIf_self_build());
                map.put("haveCatalogue", model.getIf_have_catalogue());  //判断有没有目录
                FrameworkLibManager.getLibListener().startNativeWeb(mContext, "micro-directory-manager", map);
            }
        });

        tv_change_lesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                HashMap<String, String> map = new HashMap<>();
                LessonModel microModel = mAdapter.getList().get(position);
                map.put("microId", microModel.getId());
                // Reopens the same micro-create page that onCreateClick uses, but with this
                // lesson's microId.
                FrameworkLibManager.getLibListener().startNativeWeb(mContext, "micro-create", map);
            }
        });
    }

    //是否上下线
    private void operationOnline(final int position, final int onlineType) {

        // Captured as final so that the success callback edits this same model object in place.
        final LessonModel lessonModel = mAdapter.getList().get(position);
        mDialog.showLoadingDialog();

        ApiLesson.microlectureOnline(mContext, lessonModel.getId(), onlineType, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object obj) {//成功操作后：弹窗移除， 更新adapter 信息，更新前三条课程
                mDialog.closeDialog();

                // Stores the new state as "0" or "1", the form the popup parses next time it
                // opens, then refreshes only this row.
                lessonModel.setIfOnline(String.valueOf(onlineType));
                mAdapter.dataSetChangeItemChanged(position);

                //刷新前三条信息
                if (position < LESSON_SIZE_IN_HOME) {
                    EventCenter eventCenter = new EventCenter(200);
                    de.greenrobot.event.EventBus.getDefault().post(eventCenter);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }

        });

    }

    //删除课程
    private void deleteLesson(final int position) {

        // The id is read before the request. The success callback removes the row at the same
        // position.
        String lessonId = mAdapter.getList().get(position).getId();

        mDialog.showLoadingDialog();
        ApiLesson.deletedMicrolecture(mContext, lessonId, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object obj) {//成功操作后：弹窗移除， 更新adapter 信息，更新前三条课程
                mDialog.closeDialog();
                mToast.showMessage("删除成功！");
                // Removes the row locally instead of reloading the page from the server.
                mAdapter.dataSetChangeItemRemoved(position);

                //刷新前三条信息
                if (position < LESSON_SIZE_IN_HOME) {
                    EventCenter eventCenter = new EventCenter(200);
                    de.greenrobot.event.EventBus.getDefault().post(eventCenter);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }

        });

    }

}
