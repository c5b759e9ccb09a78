/*
 * Lists class applications page by page and lets the user approve or reject them, either one at a
 * time or in bulk. PullRefreshAndLoadMoreHelper drives refresh and paging by calling loadData with
 * a page number, and the adapter holds the rows and their check state. Item buttons and the bottom
 * bar both fill idsList with the chosen ids. updateClass then sends those ids comma-joined with
 * change type 1 (agree) or 2 (refuse) and updates the rows on success. The select-all box and the
 * adapter's per-row checks keep each other in step through the isShouldChange guard.
 */
package com.hs.jiaobei.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiLookme;
import com.hs.jiaobei.model.CheckClassListModel;
import com.hs.jiaobei.model.CheckClassModel;
import com.hs.jiaobei.ui.adapter.ClassCheckAdapter;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrClassicFrameLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;

import java.util.ArrayList;

public class ClassCheckActivity extends BaseActivity {
    private TextView tv_edit;
    private ImageView im_finish;
    private CheckBox cb_all_class;
    private TextView tv_refuse;
    private TextView tv_agreement;
    private RelativeLayout rl_bottom;
    /**
     * Holds the ids for the next update. It is cleared and refilled before each updateClass call
     * and read again in onSuccess for bulk changes, so it must not change while a request is
     * pending.
     */
    private ArrayList<String> idsList;
    private RecyclerView ry_class_check;
    private MultiStateView multiStateView;
    private PtrClassicFrameLayout ptrFrame;

    private ClassCheckAdapter mAdapter;
    private PullRefreshAndLoadMoreHelper<ClassCheckAdapter> mPLHelper;
    /**
     * Used both as the request page size and in the helper's total-count check.
     */
    private int PAGE_SIZE = 10;//每一页最大显示数量
    public static int REQUEST_CODE_UPDATECLASS = 101;
    /**
     * Set to false while the select-all box is changed from code, so its listener does not also
     * select or clear rows.
     */
    private boolean isShouldChange = true;
    @Override
    protected void initViewsAndEvents() {
        // initView must run before initEvent because the listeners are attached to those views.
        // initRecy then creates mAdapter and idsList, which the listeners use only when clicked.
        initView();
        initEvent();
        initRecy();
    }

    private void initEvent() {
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles edit mode, then syncs the button text and bottom bar to the new mode.
                mAdapter.changeCheck(!mAdapter.isCheck());
                changeCheckStatus();
            }
        });
        im_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        cb_all_class.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Skips changes driven by the adapter. For example, with three rows checked,
                // unchecking one sets the box to false through onCheckStateChangeListener, and
                // without this guard cancelAll would clear the other two.
                if(!isShouldChange) return;
                if (b) {
                    mAdapter.selectAll();
                } else {
                    mAdapter.cancelAll();
                }
            }
        });
        tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idsList.clear();
                // Collects the ids of rows whose checkState is 1. The position -1 marks this as a
                // bulk update.
                for (int i = 0; i < mAdapter.getList().size() ; i++) {
                    if (mAdapter.getList().get(i).getCheckState() == 1) {
                        idsList.add(String.valueOf(mAdapter.getList().get(i).getId()));
                    }
                }
                updateClass(2,-1);
            }
        });
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idsList.clear();
                for (int i = 0; i < mAdapter.getList().size() ; i++) {
                    if (mAdapter.getList().get(i).getCheckState() == 1) {
                        idsList.add(String.valueOf(mAdapter.getList().get(i).getId()));
                    }
                }
                updateClass(1,-1);
            }
        });
    }

    private void changeCheckStatus() {
        // Leaving edit mode unchecks the box and clears the row selections, so the next edit
        // starts with nothing selected.
        if (mAdapter.isCheck()) {
            tv_edit.setText("完成");
            rl_bottom.setVisibility(View.VISIBLE);
        } else {
            cb_all_class.setChecked(false);
            mAdapter.cancelAll();
            tv_edit.setText("编辑");
            rl_bottom.setVisibility(View.GONE);
        }
    }

    private void initView() {
        tv_edit = (TextView) $(R.id.tv_edit);
        im_finish = (ImageView) $(R.id.im_finish);
        cb_all_class = (CheckBox) $(R.id.cb_all_class);
        tv_refuse = (TextView) $(R.id.tv_refuse);
        tv_agreement = (TextView) $(R.id.tv_agreement);
        rl_bottom = (RelativeLayout) $(R.id.rl_bottom);
    }

    private void initRecy() {
        idsList = new ArrayList<>();
        ry_class_check = (RecyclerView) $(R.id.ry_class_check);
        // Adds a 16dp gap below each row through SpacesItemDecoration.
        ry_class_check.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext,16)));
        multiStateView = (MultiStateView) $(R.id.multiStateView);
        ptrFrame = (PtrClassicFrameLayout) $(R.id.ptrFrame);
        //创建LinearLayoutManager对象
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        //ry_class_check设置布局管理器
        ry_class_check.setLayoutManager(layoutManager);
        // Each item callback places just that row's id in idsList and passes the row position, so
        // success can update that row alone.
        mAdapter = new ClassCheckAdapter(mContext, new ClassCheckAdapter.onItemClick() {
            @Override
            public void onAgreementClick(int postion) {
                idsList.clear();
                idsList.add(String.valueOf(mAdapter.getList().get(postion).getId()));
                updateClass(1,postion);
            }
            @Override
            public void onRefuesClick(int postion) {
                idsList.clear();
                idsList.add(String.valueOf(mAdapter.getList().get(postion).getId()));
                updateClass(2,postion);
            }

            @Override
            public void onCheckStateChangeListener(boolean state) {
                isShouldChange = false;
                cb_all_class.setChecked(mAdapter.isSelectedAll());
                isShouldChange = true;
            }
        });
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, ry_class_check, mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int currentPage) {
                loadData(currentPage);
            }

            @Override
            public boolean checkCanDoRefresh() {
                // Pull-to-refresh is always allowed.
                return true;
            }
        });
        mPLHelper.addPullToRefrensh(ptrFrame);
        // 2: 空数据状态
        multiStateView.setViewForState(R.layout.layout_answer_empty, 2);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        // Starts the first load at page 1, which reaches loadData through the helper's listener.
        mPLHelper.loadingStart(1);
    }

    private void updateClass(int changeType, int type) {
        int length = idsList.size();
        // With nothing selected, a toast is shown and no request is sent.
        if (length == 0) {
            mToast.showMessage("请选择申请信息！");
            return;
        }
        // Joined as comma-separated ids, for example ["3","7"] becomes "3,7".
        String ids = arrToString(idsList.toArray(new String[length]));
        mDialog.showLoadingDialog();
        ApiLookme.updateClazzState(mContext, ids, changeType, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onFailure(int statusCode, String responseString) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, responseString);
            }

            @Override
            public void onSuccess(Object model) {
                mDialog.closeDialog();
                // Success always leaves edit mode, which also clears all check marks.
                mAdapter.changeCheck(false);
                changeCheckStatus();
                // A positive position updates only that row's state. Otherwise changeState applies
                // changeType to the rows whose ids are in idsList, which covers bulk calls (-1)
                // and the first row (0).
                if (type > 0) {//操作单条数据
                    mAdapter.getList().get(type).setState(changeType);
                    mAdapter.dataSetChange();
                } else {
                    mAdapter.changeState(changeType, idsList);
                }
            }
        });
    }

    /**
     * Puts a comma before every element after the first, and returns an empty string for an empty
     * array.
     */
    private String arrToString(String[] arr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    private void loadData(int currentPage) {
        ApiLookme.appPageChangeClazz(mContext, currentPage, PAGE_SIZE, new ApiBase.ResponseMoldel<CheckClassListModel>() {
            @Override
            public void onFailure(int statusCode, String responseString) {
                mPLHelper.loadingFail(responseString);
            }

            @Override
            public void onSuccess(CheckClassListModel model) {
                // Passes the total count and PAGE_SIZE so the helper can decide whether more pages
                // remain.
                mPLHelper.loadingSuccessByTotalCount(model.getDatas(),model.getTotal(),PAGE_SIZE);
            }
        });
    }

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom is offset, so the gap follows every row, including the last one.
            outRect.bottom = space;
        }
    }

    @Override
    public void finish() {
        super.finish();
        setResult(RESULT_OK);
    }

    /**
     * The close button, back press and finish all report RESULT_OK to the caller.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_class_check;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }


}
