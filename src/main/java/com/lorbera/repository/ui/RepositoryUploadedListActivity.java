/*
 * Lists the user's uploaded materials with pull-to-refresh and paging, and lets them delete
 * several at once. PullRefreshAndLoadMoreHelper drives loading: it calls loadData with a page
 * number, and loadData hands the server's page and total back to it. The isEdit flag switches
 * between browsing and a selection mode, and the title button, the bottom button, the back key and
 * the adapter all read it. The bottom button's label also decides what a tap on it does. Each
 * RepositoryModel carries its own check flag, which the selection counter, getSelectedIds and
 * resetListData read or clear.
 */
package com.lorbera.repository.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.repository.R;
import com.lorbera.repository.adapter.RepositoryUploadAdapter;
import com.lorbera.repository.api.ApiRepository;
import com.lorbera.repository.model.RepositoryModel;
import com.lorbera.repository.model.RepositoryTotalModel;

import java.util.List;

/**
 * 描述：我的上传
 * 备注：下拉刷新 上拉加载
 */

public class RepositoryUploadedListActivity extends BaseActivity {

    private PtrFrameLayout ptrFrame;
    RecyclerView mRecyclerview;
    private RepositoryUploadAdapter mAdapter;
    private PullRefreshAndLoadMoreHelper<RepositoryUploadAdapter> mPLHelper;
    /**
     * Page size sent to the server and given to the helper together with the server's total.
     */
    final int PAGE_SIZE = 20;
    TextView tv_title_right;
    boolean isEdit = false;
    /**
     * Its label is also read as state by its click handler, so every relabel changes what a tap
     * does.
     */
    Button btn_bottom;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RepositoryUploadedListActivity.class));
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_repository_uploaded_list;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("我的上传", true);

        tv_title_right = mTitleBarView.getRightTextView();
        tv_title_right.setText("编辑");
        tv_title_right.setTextColor(getResources().getColor(R.color.global_color));
        btn_bottom = $(R.id.btn_bottom);

        // initRecycelrView must come first because initEvent registers listeners on mAdapter,
        // which is created there.
        initRecycelrView();
        initEvent();

        // Starts the first load at page 1; mPLHelper only exists after initRecycelrView.
        mPLHelper.loadingStart(1);
    }

    private void initRecycelrView() {

        MultiStateView multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);
        mRecyclerview = $(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(linearLayoutManager);

        mRecyclerview.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));

        mAdapter = new RepositoryUploadAdapter(mContext);
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, mRecyclerview, mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int page) {
                loadData(page);
            }

            @Override
            public boolean checkCanDoRefresh() {
                // Pull-to-refresh is always allowed, including while in edit mode.
                return true;
            }
        });

        mPLHelper.addPullToRefrensh(ptrFrame);

        // 状态 2 为空数据视图
        multiStateView.setViewForState(com.lorbera.user.R.layout.empty_repository_view, 2);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        // The empty view comes from the user module's layout, so the text view is looked up there,
        // and the text is set only if it is found.
        TextView tv_empty_msg = (TextView) multiStateView.getView(2).findViewById(com.lorbera.user.R.id.tv_empty_msg);
        if (tv_empty_msg != null) {
            tv_empty_msg.setText("空空滴，暂无上传内容");
        }
        mPLHelper.addLoadMoreView();
    }

    private void initEvent() {
        //列表点击事件
        mAdapter.setOnItemClickListener(new RepositoryUploadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes straight into the adapter's list, so it must match the rows
                // as currently displayed.
                RepositoryModel repositoryModel = mAdapter.getList().get(position);

                // 跳转到详情页
                Intent intent = new Intent(mContext, RepositoryDetailActivity.class);
                intent.putExtra("resourceId", repositoryModel.getId());
                intent.putExtra("resourceType", repositoryModel.getType());
                List<String> imageURLs = repositoryModel.getImageURLs();
                // Only the first image URL is passed, and only when the list exists and is not
                // empty.
                if (imageURLs != null && imageURLs.size() > 0) {
                    intent.putExtra("imageUrl", imageURLs.get(0));
                }
                startActivity(intent);
            }
        });

        //选中状态改变
        mAdapter.setOnCheckedChangeListener(new RepositoryUploadAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked) {
                TLog.i(TAG_LOG, "OnCheckedChangeListener ... isChecked："+isChecked);
                List<RepositoryModel> list = mAdapter.getList();
                RepositoryModel repositoryModel = list.get(position);
                repositoryModel.setCheck(isChecked);

                // Recounts over the whole list instead of adjusting a running total, so the count
                // stays right whichever row was toggled. For example, three checked rows give
                // "删除(3)" on a highlighted background. Zero reverts to a plain "删除", which the
                // bottom click handler treats as nothing selected.
                int num = 0;
                for (RepositoryModel repositoryModel1 : list) {
                    if (repositoryModel1.isCheck()) {
                        num++;
                    }
                }

                if (num == 0) {
                    btn_bottom.setText("删除");
                    btn_bottom.setBackgroundColor(getResources().getColor(R.color.white));
                    btn_bottom.setTextColor(getResources().getColor(R.color.text_default_color));
                } else {
                    btn_bottom.setText("删除(" + num + ")");
                    btn_bottom.setBackgroundColor(getResources().getColor(R.color.repository_user_upload_delete_btn_bg));
                    btn_bottom.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        btn_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "上传资料" appears only in browse mode and opens the upload screen. A plain "删除"
                // means edit mode with nothing checked. Any other label, such as "删除(2)", runs
                // delete().
                String bottomStr = btn_bottom.getText().toString().trim();

                if (bottomStr.equals("上传资料")) {
                    //上传资料
                    startActivity(new Intent(mContext, RepositoryUploadActivity.class));
                } else if (bottomStr.equals("删除")) {
                    mToast.showMessage("请选择删除的项");
                } else {
                    delete();
                }
            }
        });

        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling edit mode is ignored when there is nothing listed.
                if (mAdapter == null || mAdapter.getList() == null || mAdapter.getList().size() == 0) {
                    return;
                }

                isEdit = !isEdit;

                if (!isEdit) {  //从编辑到结束编辑：清空数据源的勾选下状态
                    resetListData();
                }

                resetViewsAboutEditStatus();
                notifyAdapter();
            }
        });
    }

    private void loadData(int pageNo) {
        TLog.i(TAG_LOG, "loadData .... page:" + pageNo);
        // Page 1 covers the first load, a pull refresh and the reload after a delete. Each of
        // these relabels the buttons to match isEdit, clearing any count shown on the bottom
        // button, but leaves isEdit itself unchanged.
        if(pageNo == 1){
            resetViewsAboutEditStatus();
        }
        ApiRepository.listMyUploadResource(mContext, pageNo, PAGE_SIZE, new ApiBase.ResponseMoldel<RepositoryTotalModel>() {
            @Override
            public void onSuccess(RepositoryTotalModel repositoryTotalModel) {
                // Hands the page to the helper with the server total and PAGE_SIZE; for example, a
                // total of 45 spans three pages of 20, 20 and 5.
                mPLHelper.loadingSuccessByTotalCount(repositoryTotalModel.getDatas(), repositoryTotalModel.getTotal(), PAGE_SIZE);
            }

            @Override
            public void onFailure(int code, String msg) {
                mPLHelper.loadingFail(msg);
            }
        });

    }

    /**
     * 批量删除
     */
    private void delete() {
        String ids = getSelectedIds();

        // getSelectedIds returns null when no row is checked, so this guards against sending an
        // empty request.
        if (TextUtils.isEmpty(ids)) {
            mToast.showMessage("请选择要删除的项");
            return;
        }

        mDialog.showLoadingDialog();
        ApiRepository.batchDeleteMyUploadResource(mContext, ids, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object object) {
                mDialog.closeDialog();

                // Leaves edit mode before reloading. The page-1 load then relabels the buttons to
                // their browse state because isEdit is now false.
                isEdit = false;
                mAdapter.setEdit(false);
                mPLHelper.resetView();
                mPLHelper.loadingStart(1);
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * 得到被选中的id
     */
    private String getSelectedIds() {

        // Joins the checked ids with commas and drops the trailing one, so ids 7, 12 and 30 become
        // "7,12,30". It returns null instead of an empty string when nothing is checked.
        StringBuffer sb = new StringBuffer();
        for (RepositoryModel model : mAdapter.getList()) {
            if (model.isCheck()) {
                sb.append(model.getId());
                sb.append(",");
            }
        }
        if (sb.length() == 0) {
            return null;
        }
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * The bottom labels set here, "删除" and "上传资料", are exactly the strings the bottom click
     * handler compares against.
     */
    private void resetViewsAboutEditStatus() {
        if (isEdit) {
            tv_title_right.setText("取消");
            btn_bottom.setText("删除");
            btn_bottom.setBackgroundColor(getResources().getColor(R.color.white));
            btn_bottom.setTextColor(getResources().getColor(R.color.text_default_color));
        } else {
            tv_title_right.setText("编辑");
            btn_bottom.setText("上传资料");
            btn_bottom.setBackgroundColor(getResources().getColor(R.color.global_color));
            btn_bottom.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Pushes isEdit to the adapter and redraws the rows. Callers update the flag and the check
     * marks first so the rows show the final state.
     */
    private void notifyAdapter() {
        mAdapter.setEdit(isEdit);
        mAdapter.dataSetChange();
    }

    /**
     * Clears every check flag so that entering edit mode again starts with nothing selected.
     */
    private void resetListData() {
        for (RepositoryModel model : mAdapter.getList()) {
            model.setCheck(false);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the back key only leaves edit mode and clears the selection; a second press
        // closes the screen.
        if (isEdit) {
            isEdit = false;
            resetViewsAboutEditStatus();
            resetListData();
            notifyAdapter();
            return;
        }

        super.onBackPressed();
    }
}
