/*
 * Wallet screen showing the balance and the getYiBi figure, with two independently paged flow
 * lists under two tabs. Each list has its own PullRefreshAndLoadMoreHelper that calls back into
 * loadBalance or loadKmoney, and both start at page 1 as soon as the screen opens. The tabs only
 * switch which state view is visible. The withdraw action passes the current balance text to
 * SellOffActivity, and when that returns RESULT_OK, onActivityResult re-fetches the summary and
 * restarts both lists. Leaving by the title-bar back or the system back sets RESULT_OK.
 */
package com.lorbera.user.ui.activity.wallet;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.AllBalanceModel;
import com.lorbera.user.model.BalanceModel;
import com.lorbera.user.model.BalanceResultMoudel;
import com.lorbera.user.model.KmoneyModel;
import com.lorbera.user.model.grade.KmoneyResultMoudel;
import com.lorbera.user.ui.adapter.BalanceAdapter;
import com.lorbera.user.ui.adapter.KmoneyAdapter;

import java.util.List;

public class WalletActivity extends BaseActivity {


    private TextView tv_selloff;
    /**
     * Request code for the withdrawal screen; onActivityResult refreshes only when this code comes
     * back with RESULT_OK.
     */
    public static final int UPDATA_BALANCE = 201;
    private TextView tv_money;
    private TextView tv_kmoney;
    private TextView tv_click_balance;
    private TextView tv_click_kmoney;
    /**
     * Views, adapter and helper for the balance flow list.
     */
    private RecyclerView ry_detail;
    private MultiStateView multiStateView;
    private PtrFrameLayout ptrFrame;
    private BalanceAdapter balanceAdapter;
    final int PAGE_SIZE = 15;
    private PullRefreshAndLoadMoreHelper<BalanceAdapter> mPLHelper;
    /**
     * A second, separate set for the other flow list: its own list, state view, refresh frame,
     * adapter and helper, so the two lists page independently.
     */
    private RecyclerView ry_k_detail;
    private MultiStateView multiStateViews;
    private PtrFrameLayout ptrFrames;
    private KmoneyAdapter kmoneyAdapter;
    private PullRefreshAndLoadMoreHelper<KmoneyAdapter> mPLHelpers;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        // initView must come before initEvent and initRecy, which use the views it looks up.
        initView();
        initEvent();
        initRecy();
        loadData();
    }
    private void loadData() {
        // Fetches the summary figures; a failure is ignored, so the text views keep whatever they
        // showed before.
        ApiUser.getTeacherPrice(mContext, new ApiBase.ResponseMoldel<AllBalanceModel>() {
            @Override
            public void onFailure(int code, String errorMsg) {
            }
            @Override
            public void onSuccess(AllBalanceModel data) {
                // Caches the balance string in preferences as well as showing it.
                UserPreferences.setUserBalance(String.valueOf(data.getMoney()));
                tv_money.setText(String.valueOf(data.getMoney()));
                tv_kmoney.setText(String.valueOf(data.getYiBi()));
            }
        });

    }
    private void initRecy() {
        balanceAdapter = new BalanceAdapter(mContext);
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, ry_detail,
                balanceAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int page) {
                loadBalance(page);
            }

            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }
        });
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        // Both lists start loading here even though the tabs show one at a time, so switching tabs
        // shows data already fetched.
        mPLHelper.loadingStart(1);

        kmoneyAdapter = new KmoneyAdapter(mContext);
        mPLHelpers = new PullRefreshAndLoadMoreHelper<>(mContext, ry_k_detail,
                kmoneyAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int page) {
                loadKmoney(page);
            }

            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }
        });
        mPLHelpers.addPullToRefrensh(ptrFrames);
        mPLHelpers.setFirstLoadingAndFailViewDefault(multiStateViews);
        mPLHelpers.addLoadMoreView();
        mPLHelpers.loadingStart(1);


    }
    private void loadKmoney(int page) {
        // Passes a fixed 2 as the fourth argument where loadBalance passes 1; each list's
        // callbacks report only to its own helper.
        ApiUser.pageTeacherKMoneyFlowing(mContext, page, PAGE_SIZE, 2,
                new ApiBase.ResponseMoldel<KmoneyResultMoudel>() {
                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // Unlike the record screen, the error text goes to the helper rather than
                        // to a toast.
                        mPLHelpers.loadingFail(errorMsg);
                    }
                    @Override
                    public void onSuccess(KmoneyResultMoudel result) {
                        List<KmoneyModel> datas = result.getDatas();
                        mPLHelpers.loadingSuccessByTotalCount(datas,
                                result.getTotal(), PAGE_SIZE);
                    }
                });
    }

    private void loadBalance(int page) {
        ApiUser.pageTeacherWalletFlowing(mContext, page, PAGE_SIZE, 1,
                new ApiBase.ResponseMoldel<BalanceResultMoudel>() {
                    @Override
                    public void onFailure(int code, String errorMsg) {
                        mPLHelper.loadingFail(errorMsg);
                    }
                    @Override
                    public void onSuccess(BalanceResultMoudel result) {
                        List<BalanceModel> datas = result.getDatas();
                        mPLHelper.loadingSuccessByTotalCount(datas,
                                result.getTotal(), PAGE_SIZE);

                    }
                });
    }

    private void initEvent() {
        tv_selloff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SellOffActivity.class);
                // The balance sent is the current text of tv_money: the last loaded value, or the
                // layout's initial text if loadData has not yet succeeded.
                intent.putExtra("money", tv_money.getText().toString());
                startActivityForResult(intent, UPDATA_BALANCE);
            }
        });
        tv_click_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_click_balance.setSelected(true);
                tv_click_kmoney.setSelected(false);
                // After the two setSelected calls this check always passes; the tapped tab turns
                // bold and the other turns plain.
                if (tv_click_balance.isSelected()) {
                    tv_click_balance.setTypeface(Typeface.DEFAULT_BOLD);
                    tv_click_kmoney.setTypeface(Typeface.DEFAULT);
                    clickBalance();
                }

            }
        });
        tv_click_kmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_click_kmoney.setSelected(true);
                tv_click_balance.setSelected(false);
                if (tv_click_kmoney.isSelected()) {
                    tv_click_kmoney.setTypeface(Typeface.DEFAULT_BOLD);
                    tv_click_balance.setTypeface(Typeface.DEFAULT);
                    clickKmoney();
                }

            }
        });
    }

    /**
     * Switching tabs only toggles the visibility of the two state views; neither list is reloaded.
     */
    private void clickKmoney() {
        multiStateView.setVisibility(View.GONE);
        multiStateViews.setVisibility(View.VISIBLE);
    }

    private void clickBalance() {
        multiStateView.setVisibility(View.VISIBLE);
        multiStateViews.setVisibility(View.GONE);
    }

    private void initView() {
        initTitleBar("钱包", true);
        // The title-bar back action also returns RESULT_OK, matching onBackPressed, so the caller
        // receives RESULT_OK when the user leaves by either route.
        mTitleBarView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        mTitleBarView.setDivingLineVisibility(View.GONE);
        tv_selloff = $(R.id.tv_selloff);
        tv_money = $(R.id.tv_money);
        tv_kmoney = $(R.id.tv_kmoney);
        tv_click_balance = $(R.id.tv_click_balance);
        tv_click_kmoney = $(R.id.tv_click_kmoney);
        // The balance tab starts selected and bold; which list is visible before any tab is tapped
        // is left to the layout.
        tv_click_balance.setSelected(true);
        tv_click_balance.setTypeface(Typeface.DEFAULT_BOLD);
        ry_detail = $(R.id.ry_detail);
        multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);
        ry_k_detail = $(R.id.ry_k_detail);
        multiStateViews = $(R.id.multiStateViews);
        ptrFrames = $(R.id.ptrFrames);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPDATA_BALANCE && resultCode == RESULT_OK) {
            loadData();
            // Each helper is reset before restarting at page 1. For example, after withdrawing 50,
            // the balance text and the first page of both flows are fetched again.
            mPLHelper.resetView();
            mPLHelper.loadingStart(1);
            mPLHelpers.resetView();
            mPLHelpers.loadingStart(1);
        }
    }

    @Override
    public void onBackPressed() {
        // the result must be set before super finishes the activity
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }
}
