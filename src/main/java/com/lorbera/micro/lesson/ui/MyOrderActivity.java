/*
 * Shows order statistics and a paged order list. PullRefreshAndLoadMoreHelper drives loading:
 * loadingStart(1) and later pull or load-more actions call loadListData(page), which calls
 * loadData. That requests 15 orders per page and reports success or failure back to the helper.
 * The first page also fills the summary counters at the top.
 */
package com.lorbera.micro.lesson.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.LessonOrderModel;
import com.lorbera.micro.lesson.model.MyOrderModel;
import com.lorbera.micro.lesson.ui.adapter.LessonOrderAdapter;

import java.util.List;

public class MyOrderActivity extends BaseActivity {

    private TextView tv_total_num;
    private TextView tv_buy_monthly;
    private TextView tv_buy_term;
    private TextView tv_buying_rate;
    private TextView tv_student_num;
    private TextView tv_student_num_buy;
    private MultiStateView multiStateView;
    private PtrFrameLayout ptrFrame;
    private RecyclerView mRecyclerview;


    private PullRefreshAndLoadMoreHelper<LessonOrderAdapter> mPLHelper;
    private LessonOrderAdapter mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.lesson_order, true);
        tv_total_num = (TextView) $(R.id.tv_total_num);
        tv_buy_monthly = (TextView) $(R.id.tv_buy_monthly);
        tv_buy_term = (TextView) $(R.id.tv_buy_term);
        tv_buying_rate = (TextView) $(R.id.tv_buying_rate);
        tv_student_num = (TextView) $(R.id.tv_student_num);
        tv_student_num_buy = (TextView) $(R.id.tv_student_num_buy);


        multiStateView = (MultiStateView) $(R.id.multiStateView);
        ptrFrame = (PtrFrameLayout) $(R.id.ptrFrame);
        mRecyclerview = (RecyclerView) $(R.id.recyclerview);

        mRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row, including the first, gets a 10dp top gap, converted to pixels for the
                // current density.
                outRect.top = DensityUtil.dip2px(mContext, 10);
            }
        });
        mAdapter = new LessonOrderAdapter(mContext);


        mPLHelper = new PullRefreshAndLoadMoreHelper<LessonOrderAdapter>(mContext, mRecyclerview, mAdapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
                    @Override
                    public void loadListData(int page) {
                        // The helper chooses the page number; this only forwards it to the
                        // request.
                        loadData(page);
                    }

                    @Override
                    public boolean checkCanDoRefresh() {
                        // Pull-to-refresh is allowed at any time.
                        return true;
                    }
                });
        // The refresh frame, state view and load-more footer are attached before loadingStart, so
        // the first request already has its loading and failure views.
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();

        mPLHelper.loadingStart(1);

    }


    /**
     * @Description: 加载数据...
     */
    private void loadData(final int page) {

        // The page size of 15 here must match the 15 passed to loadingSuccessByTotalCount below.
        ApiLesson.getMicroVipOrderList(mContext, page, 15, new ApiBase.ResponseMoldel<MyOrderModel>() {


            @Override
            public void onFailure(int errorCode, String msg) {
                // The error message goes to the helper, which owns the failure display.
                mPLHelper.loadingFail(msg);
            }

            @Override
            public void onSuccess(MyOrderModel response) {

                // Only page 1 carries the summary, which covers both the first load and a refresh,
                // so loading more pages leaves the header untouched.
                if (page == 1) {
                    Integer orderTotal = response.getOrderTotal();
                    Integer monthOrderNumber = response.getMonthOrderNumber();
                    Integer termOrderNumber = response.getTermOrderNumber();
                    String buyRate = response.getBuyRate();
                    Integer studentNumber = response.getStudentNumber();
                    Integer buyNumber = response.getBuyNumber();
                    // A null count is shown as 0. The buy rate is shown as the server's string,
                    // and an empty or null string is shown as "0".
                    tv_total_num.setText(orderTotal == null ? "0" : orderTotal + "");
                    tv_buy_monthly.setText(monthOrderNumber == null ? "按月购买：0" : "按月购买：" + monthOrderNumber);
                    tv_buy_term.setText(termOrderNumber == null ? "按学期购买：0" : "按学期购买：" + termOrderNumber);
                    tv_buying_rate.setText(!TextUtils.isEmpty(buyRate) ? buyRate + "" : "0");
                    tv_student_num.setText(studentNumber == null ? "学生总数：0" : "学生总数：" + studentNumber);
                    tv_student_num_buy.setText(buyNumber == null ? "购买课人数：0" : "购买课人数：" + buyNumber);

                }

                List<LessonOrderModel> datas = response.getDatas();
                // This page's rows go to the helper together with the server total and the page
                // size.
                mPLHelper.loadingSuccessByTotalCount(datas, response.getTotal(), 15);
            }
        });
    }

}
