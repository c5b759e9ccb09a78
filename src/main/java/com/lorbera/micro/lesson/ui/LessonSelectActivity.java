package com.lorbera.micro.lesson.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.LessonModel;
import com.lorbera.micro.lesson.model.LessonResultModel;
import com.lorbera.micro.lesson.ui.adapter.LessonSelectAdapter;

/**
 * Lets the user pick a lesson to attach a file to. The file's name, URL and time are passed
 * through unchanged to LessonAddActivity.
 */
public class LessonSelectActivity extends BaseActivity {

    private MultiStateView multiStateView;
    private PtrFrameLayout ptrFrame;
    private RecyclerView mRecyclerview;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LessonSelectActivity.class);
        context.startActivity(intent);
    }

    private String fileName;
    private String fileUrl;
    private int fileTime;

    @Override
    protected void getBundleExtras(Bundle extras) {
        fileName=extras.getString("file_name");
        fileUrl=extras.getString("file_url");
        // getInt returns 0 when "file_time" is absent.
        fileTime=extras.getInt("file_time");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lesson_select_layout;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("选择课程", true);
        multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);
        mRecyclerview = $(R.id.recyclerview);
        setRecyclerview();
    }

    private LessonSelectAdapter mAdapter;
    private PullRefreshAndLoadMoreHelper<LessonSelectAdapter> mPLHelper;

    private void setRecyclerview() {
        mRecyclerview.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Every item except the first gets a 10dp gap above it, so the list starts
                        // flush at the top.
                        if (parent.getChildLayoutPosition(view) != 0) {
                            outRect.top = DensityUtil.dip2px(mContext, 10);
                        }
                    }
                });
        mAdapter = new LessonSelectAdapter(mContext);
        mAdapter.setOnItemClickListener(new LessonSelectAdapter.OnItemClickListener() {
            @Override
            public void onSelectClick(int position) {
                LessonModel lessonModel = mAdapter.getList().get(position);
                // An IfAddContent value of 0 means the lesson has no directory yet. The user is
                // sent to create one on the teacher PC side instead of opening LessonAddActivity.
                if (Integer.valueOf(lessonModel.getIfAddContent()) == 0) {
                    mDialog.showMsgDialog(null, "当前课程没有目录，请先在教师PC端创建目录后再进行选择");
                } else {
                    Intent intent = new Intent(mContext, LessonAddActivity.class);
                    intent.putExtra("micro_id", lessonModel.getId());
                    intent.putExtra("structure", Integer.valueOf(lessonModel.getStructure()));
                    intent.putExtra("file_name",fileName);
                    intent.putExtra("file_url",fileUrl);
                    intent.putExtra("file_time",fileTime);
                    // Any RESULT_OK returned here also closes this screen (see onActivityResult),
                    // so a successful add returns past the selection list.
                    startActivityForResult(intent,1);
                }
            }
        });

        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, mRecyclerview, mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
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
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        mPLHelper.loadingStart(1);
    }

    /**
     * The same size is used in the request and in the helper's has-more calculation.
     */
    final int PAGE_SIZE = 15;

    private void loadData(int pageNo) {
        ApiLesson.pageListMicro(mContext, 0, 0, "1,2", null, pageNo, PAGE_SIZE, new ApiBase.ResponseMoldel<LessonResultModel>() {
            @Override
            public void onSuccess(LessonResultModel response) {
                mPLHelper.loadingSuccessByTotalCount(response.getDatas(), response.getTotal(), PAGE_SIZE);
            }

            @Override
            public void onFailure(int error, String message) {
                // An error code of -2 leaves the current views as they are. Every other code shows
                // the failure state.
                if (error != -2) {
                    mPLHelper.loadingFail(message);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. This activity starts nothing else for a result, so
        // request code 1 needs no test.
        if(resultCode==RESULT_OK){
            finish();
        }
    }
}
