/*
 * Shows the completed pickup records of the selected class as a paged, pull-to-refresh list.
 * initViewsAndEvents reads the class id, wires PullRefreshAndLoadMoreHelper to the adapter and
 * starts loading at page 1. Each page the helper asks for goes to loadData, which requests
 * PAGE_SIZE items from ApiPickup.listCompleteRecord. loadData then reports the items back together
 * with the server's total.
 */
package com.hs.jiaobei.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiPickup;
import com.hs.jiaobei.model.PickupResultModel;
import com.hs.jiaobei.ui.adapter.PickupRecordAdapter;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;

public class PickupRecordActivity extends BaseActivity {
    private RecyclerView mRecyclerview;

    private PullRefreshAndLoadMoreHelper<PickupRecordAdapter> mPLHelper;
    private PickupRecordAdapter mAdapter;

    private String selectClazzId;
    /**
     * Sent with every request and also given to the helper, so the two must stay the same value.
     */
    private  int PAGE_SIZE = 10;

    @Override
    protected void getBundleExtras(Bundle args) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_pickup_record;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.pickup_record,true);
        // With no selected class, selectClazzId stays null and is sent as such.
        ClazzModel clazzModel =  UserPreferences.getSelectClass();
        if(clazzModel!=null){
            selectClazzId =  clazzModel.getClazzId();
        }
        mRecyclerview =$(R.id.recyclerview);
        MultiStateView multiStateView = $(R.id.multiStateView);
        PtrFrameLayout ptrFrame = $(R.id.ptrFrame);
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext,15)));
        mAdapter=new PickupRecordAdapter(mContext);

        mPLHelper = new PullRefreshAndLoadMoreHelper<>(this.mContext,mRecyclerview,mAdapter,new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int page) {
                // Unlike the home list, the page from the helper is forwarded, so refresh and
                // load-more fetch different pages.
                loadData(page);
            }

            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }
        });
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.loadingStart(1);
    }

    private void loadData(int page){
        ApiPickup.listCompleteRecord(this.mContext, this.selectClazzId, page, PAGE_SIZE,new ApiBase.ResponseMoldel<PickupResultModel>() {
            @Override
            public void onSuccess(PickupResultModel pickupResultModel) {
                if(pickupResultModel!=null){
                    // The total and page size let the helper tell whether more pages remain; with
                    // a total of 25, pages 1 to 3 hold 10, 10 and 5 items.
                    mPLHelper.loadingSuccessByTotalCount(pickupResultModel.getDatas(),pickupResultModel.getTotal(),PAGE_SIZE);
                }else{
                    // A null body counts as a failure, with an empty message.
                    mPLHelper.loadingFail("");
                }
            }

            @Override
            public void onFailure(int i, String s) {
                mPLHelper.loadingFail(s);
            }
        });
    }

    class  SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Same spacing as the home list: a gap below every row and above row 0 only.
            outRect.bottom = space;

            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }
}
