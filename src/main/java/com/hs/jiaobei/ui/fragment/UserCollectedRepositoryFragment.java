/*
 * Shows the user's collected repository resources as a paged, pull-to-refresh list with swipeable
 * rows and a custom empty view. initViewsAndEvents hands all setup to initRecyclerview, which
 * wires the adapter to a PullRefreshAndLoadMoreHelper whose page requests call loadData. Page 1 is
 * requested the first time the fragment becomes visible. Tapping a row opens the resource detail
 * screen for a result.
 */
package com.hs.jiaobei.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.repository.adapter.RepositoryHomeAdapter;
import com.lorbera.repository.api.ApiRepository;
import com.lorbera.repository.model.RepositoryModel;
import com.lorbera.repository.model.RepositoryTotalModel;
import com.lorbera.repository.ui.RepositoryDetailActivity;

import java.util.List;

public class UserCollectedRepositoryFragment extends BaseLazyFragment {

    String TAG = "collected_test";
    private RecyclerView mRecyclerview;

    private RepositoryHomeAdapter mAdapter;
    /**
     * Request code used when a row tap opens the detail screen.
     */
    private final int REQUEST_CODE_TO_DETAIL = 401;

    private PullRefreshAndLoadMoreHelper<RepositoryHomeAdapter> mPLHelper;
    final int PAGE_SIZE = 20;

    private PtrFrameLayout ptrFrame;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_user_colected_repository;
    }

    @Override
    protected void initViewsAndEvents() {
        TLog.i(TAG, "资源库 -- initViewsAndEvents");

        initRecyclerview();
    }


    @Override
    protected void onFirstUserVisible() {
        TLog.i(TAG, "资源库 -- onFirstUserVisible");
        // Relies on mPLHelper having been built in initRecyclerview; the first page loads only on
        // first visibility.
        mPLHelper.loadingStart(1);
    }

    @Override
    protected void onUserVisible() {
        TLog.i(TAG, "资源库 -- onUserVisible");
    }

    @Override
    protected void onUserInvisible() {
        TLog.i(TAG, "资源库 -- onUserInvisible");
    }

    /**
     * Builds the list, its adapter and the paging helper; every view lookup and helper setting
     * here must be done before onFirstUserVisible calls loadingStart.
     */
    private void initRecyclerview() {

        MultiStateView multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);
        mRecyclerview = $(R.id.recyclerview);
        LinearLayoutManager llmFestival = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(llmFestival);
        // Routes touches through SwipeItemLayout's listener so that rows can be swiped.
        mRecyclerview.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));

        mAdapter = new RepositoryHomeAdapter(mContext);

        // 处理列表事件
        mAdapter.setOnItemClickListener(new RepositoryHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                RepositoryModel repositoryEntity = mAdapter.getList().get(position);

                Intent mIntent = new Intent(mContext, RepositoryDetailActivity.class);
                // The detail screen receives the resource id and type, plus an image URL only when
                // one exists.
                mIntent.putExtra("resourceId", repositoryEntity.getResourceId());
                mIntent.putExtra("resourceType", repositoryEntity.getType());

                // image
                List<String> imageURLs = repositoryEntity.getImageURLs();
                // Only the first image is forwarded; a null or empty list sends no imageUrl extra.
                if (imageURLs != null && imageURLs.size() > 0) {
                    String imageUrl = imageURLs.get(0);
                    mIntent.putExtra("imageUrl", imageUrl);
                }

                startActivityForResult(mIntent, REQUEST_CODE_TO_DETAIL);
            }
        });

        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, mRecyclerview, mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int pageNumber) {
                loadData(pageNumber);
            }

            @Override
            public boolean checkCanDoRefresh() {
                // This fragment never blocks a refresh.
                return true;
            }
        });
        mPLHelper.addPullToRefrensh(ptrFrame);

        // 空数据状态
        multiStateView.setViewForState(R.layout.empty_repository_view, 2);

        // Looks up the message view inside the empty-state layout set just above; the null check
        // tolerates a layout without tv_empty_msg.
        TextView emptyTxt = (TextView) multiStateView.getView(2).findViewById(R.id.tv_empty_msg);
        if (emptyTxt != null) {
            emptyTxt.setText("暂无内容");
        }
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        // Unlike the news list, this list also gets the helper's load-more view.
        mPLHelper.addLoadMoreView();
    }

    private void loadData(final int pageNumber) {

        ApiRepository.listCollectionResource(mContext, pageNumber, PAGE_SIZE, new ApiBase.ResponseMoldel<RepositoryTotalModel>() {
            @Override
            public void onSuccess(RepositoryTotalModel data) {
                // Same hand-off as the news list: the items, the server total and PAGE_SIZE go to
                // the helper.
                mPLHelper.loadingSuccessByTotalCount(data.getDatas(), data.getTotal(), PAGE_SIZE);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Code -2 is only logged; any other failure puts strMsg into the helper's fail
                // state.
                if (errorNo != -2) {
                    mPLHelper.loadingFail(strMsg);
                }
                TLog.i(TAG_LOG, "onFailure..  code: " + errorNo + "--- errorMsg: " + strMsg);
            }
        });
    }


}
