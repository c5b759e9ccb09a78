/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more. A
 * PullRefreshAndLoadMoreHelper owns the list, the refresh frame and the first-load state view. It
 * asks loadData for each page, fifteen rows at a time, and loadData reports each response back to
 * the helper.
 */
package com.lorbera.user.ui.activity.wallet;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiWithDrawal;
import com.lorbera.user.model.SellOffRecordModel;
import com.lorbera.user.model.SellOffResultMoudel;
import com.lorbera.user.ui.adapter.RecordAdapter;

import java.util.List;

public class SellOffRecordActivity extends BaseActivity {


    private RecyclerView ry_record;
    private MultiStateView multiStateView;
    private PtrFrameLayout ptrFrame;
    private RecordAdapter recordAdapter;
    /**
     * Rows requested per page; it is also handed to the helper along with the server total on each
     * success.
     */
    final int PAGE_SIZE = 15;
    private PullRefreshAndLoadMoreHelper<RecordAdapter> mPLHelper;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_sell_off_record;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        initRecy();
    }

    private void initRecy() {
        recordAdapter=new RecordAdapter(mContext);
        // The helper drives the paging: it calls loadListData with the page to fetch, and loadData
        // feeds the outcome back to it.
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, ry_record,
                recordAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int page) {
                loadData(page);
            }

            @Override
            public boolean checkCanDoRefresh() {
                // Pull-to-refresh is allowed at any time, whatever the list position.
                return true;
            }
        });
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        // Starts the first request for page 1; the multiStateView registered above covers this
        // first load.
        mPLHelper.loadingStart(1);

    }

    private void loadData(int page) {
        ApiWithDrawal.pageTeacherWithdrawal(mContext, page, PAGE_SIZE, new ApiBase.ResponseMoldel<SellOffResultMoudel>() {
            @Override
            public void onFailure(int code, String errorMsg) {
                // The message shows as a toast; the helper shows its fail view or footer.
                mToast.showMessage(errorMsg);
                mPLHelper.loadingFail(null);
            }
            @Override
            public void onSuccess(SellOffResultMoudel result) {
                List<SellOffRecordModel> datas = result.getDatas();
                // Passes this page's rows with the server-reported total and the page size, and
                // the helper works out the rest of the paging from these.
                mPLHelper.loadingSuccessByTotalCount(datas,
                        result.getTotal(), PAGE_SIZE);
            }
        });
    }

    private void initView() {
        // The title bar must be initialised before mTitleBarView is used on the next line.
        initTitleBar("提现记录",true);
        mTitleBarView.setDivingLineVisibility(View.GONE);
        ry_record = $(R.id.ry_record);
        multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);
    }
}
