/*
 * Shows the current user's downloaded files as a list that can switch into an edit mode for
 * multi-selecting and deleting entries. Data comes from DownloadPreferences, keyed by user id:
 * loadData reads it asynchronously, reverses and filters it, and passes it to the
 * PullRefreshAndLoadMoreHelper, which fills the DownloadAdapter. The adapter holds the mode flag
 * (state) and the selection map (selectUrls), and this activity reads and changes both directly.
 * Deletion and the adapter's reload callback both go through listHelper.resetView and
 * loadingStart(1), so the list is reloaded as a single page.
 */
package com.lorbera.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrClassicFrameLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.user.DownloadPreferences;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.DownloadModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.adapter.DownloadAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends BaseActivity {

    /**
     * Starts this screen with no extras, so getBundleExtras has nothing to read.
     */
    public static void startActivity(Context from) {
        Intent intent = new Intent(from, DownloadActivity.class);
        from.startActivity(intent);
    }

    RecyclerView recyclerView;
    MultiStateView multiStateView;
    PtrClassicFrameLayout ptrFrame;

    Button deleteBtn;
    DownloadAdapter adapter;
    PullRefreshAndLoadMoreHelper listHelper;

    UserModel userModel;

    private LinearLayout ll_select_all;
    private ImageView iv_select_all;
    private LinearLayout ll_delete;
    private boolean isSelectAll;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_download;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("我的下载", true);
        mTitleBarView.setRightText("编辑", changeModeClick);

        // This user id keys both the stored download list and the adapter, so it must be read
        // before either is built.
        userModel = UserPreferences.getUserInfo();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptrFrame);
        deleteBtn = (Button) findViewById(R.id.delete);
        ll_select_all = (LinearLayout) findViewById(R.id.ll_select_all);
        iv_select_all = (ImageView) findViewById(R.id.iv_select_all);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);

        ll_select_all.setOnClickListener(clickListener);
        deleteBtn.setOnClickListener(clickListener);

        // The first callback reloads the list from scratch. It reads listHelper, which is only
        // assigned further down, so the adapter must not run it before this method finishes.
        adapter = new DownloadAdapter(this, userModel.getUserId(),
            new Runnable() {
                @Override
                public void run() {
                    listHelper.resetView();
                    listHelper.loadingStart(1);
                }
            },
            new Runnable() {
                // Runs after a selection change. It refreshes the delete button, then sets the
                // select-all flag and icon by comparing the selected URL count with the listed
                // item count: 3 of 3 gives the on icon, 2 of 3 the off icon.
                @Override
                public void run() {
                    updateSelectNum();
                    if(adapter.selectUrls.size() == adapter.getList().size()) {
                        isSelectAll = true;
                        iv_select_all.setImageResource(R.drawable.down_select_on);
                    } else {
                        isSelectAll = false;
                        iv_select_all.setImageResource(R.drawable.down_select_off);
                    }
                }
            });
        // Called before listHelper exists, which works because updateState only touches the
        // adapter, the title bar and the bottom bar. It syncs them with the adapter's initial
        // state.
        updateState();
        listHelper =  new PullRefreshAndLoadMoreHelper<>(
                mContext,
                recyclerView,
                adapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
                    @Override
                    public void loadListData(int page) {
                        // The page number is ignored, because loadData always reports the whole
                        // list as page 1.
                        loadData();
                    }

                    @Override
                    public boolean checkCanDoRefresh() {
                        return true;
                    }
                }
        );

        // 列表item间距
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 1)));
        listHelper.addPullToRefrensh(ptrFrame);

        // Registers the empty layout under state 2, then looks up that same view to replace its
        // message text.
        multiStateView.setViewForState(R.layout.empty_repository_view, 2);
        listHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        TextView tv_empty_msg = (TextView) multiStateView.getView(2).findViewById(R.id.tv_empty_msg);
        if(tv_empty_msg != null) {
            tv_empty_msg.setText("空空滴，暂无下载内容");
        }

        listHelper.loadingStart(1);
    }

    /**
     * 更新状态（正常/编辑）
     */
    public void updateState() {
        // State 0 shows the edit label and hides the bottom bar, and any other value shows the
        // cancel label and the bar. Both branches redraw the adapter so rows pick up the new
        // state.
        if(adapter.state == 0) {
            mTitleBarView.getRightTextView().setText("编辑");
            ll_delete.setVisibility(View.GONE);
            adapter.dataSetChange();
        } else {
            mTitleBarView.getRightTextView().setText("取消");
            ll_delete.setVisibility(View.VISIBLE);
            adapter.dataSetChange();
        }
        // 更新选择个数
        updateSelectNum();
    }

    /**
     * 更新已选择数量
     */
    public void updateSelectNum() {
        // For example, 3 selected URLs give the label 删除(3), white text, a red border and an
        // enabled button. With 0 selected, the button gets the plain label, grey text and is
        // disabled.
        int checkedSize = adapter.selectUrls.size();
        if(checkedSize > 0) {
            deleteBtn.setText("删除(" + checkedSize + ")");
            deleteBtn.setTextColor(0xffffffff);
            deleteBtn.setBackground(getResources().getDrawable(R.drawable.border_red));
            deleteBtn.setEnabled(true);
        } else {
            deleteBtn.setText("删除");
            deleteBtn.setTextColor(0xff888888);
            deleteBtn.setBackground(getResources().getDrawable(R.drawable.border_red_unclick));
            deleteBtn.setEnabled(false);
        }
    }

    /**
     * 切换按钮事件
     */
    View.OnClickListener changeModeClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Toggles between 0 and 1 and leaves selectUrls untouched here. Within this class,
            // only deleteList and select-all clear the selection.
            adapter.state = adapter.state == 0 ? 1 : 0;
            updateState();
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.delete) {
                deleteList();
            }else if (v.getId() == R.id.ll_select_all) {
                // The map is cleared first so select-all starts from an empty set. It then either
                // stays empty (deselect) or gets every listed URL as both key and value, so a
                // duplicated URL counts once.
                adapter.selectUrls.clear();
                if (isSelectAll) {
                    isSelectAll = false;
                    iv_select_all.setImageResource(R.drawable.down_select_off);
                }else {
                    isSelectAll = true;
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        adapter.selectUrls.put(adapter.getList().get(i).getUrl(), adapter.getList().get(i).getUrl());
                    }
                    iv_select_all.setImageResource(R.drawable.down_select_on);
                }
                adapter.dataSetChange();
                updateSelectNum();
            }
        }
    };

    /**
     * 删除列表
     */
    public void deleteList() {
        // Reads the full stored list, not the reversed and filtered one on screen. Any stored
        // entry whose URL is selected is therefore removed, even one hidden from this list.
        List<DownloadModel> list = DownloadPreferences.getList(userModel.getUserId());

        Map<String, String> selectUrls = adapter.selectUrls;

        // 保存剩余没被删除的
        List<DownloadModel> remainList = new ArrayList<>();

        for(DownloadModel model : list) {
            if(selectUrls.get(model.getUrl()) == null) {  // 不在需要删除的列表里面
                remainList.add(model);
            } else {
                // 删除指定的文件
                File file = new File(model.getPath());
                if(file.exists()) {
                    // The entry is left out of the stored list whether or not the file removal
                    // succeeds.
                    file.delete();
                }
            }
        }

        // Persist before resetting the UI so the reload below reads the trimmed list.
        DownloadPreferences.setList(userModel.getUserId(), remainList);
        // Leaves edit mode and clears the selection before updateState, so the title and delete
        // button return to their normal look.
        adapter.state = 0;
        adapter.selectUrls.clear();
        isSelectAll = false;
        iv_select_all.setImageResource(R.drawable.down_select_off);
        updateState();

        mToast.showMessage("删除成功");

        listHelper.resetView();
        listHelper.loadingStart(1);
    }

    public void loadData() {
        // Asynchronous: the helper learns of the data only inside this callback.
        DownloadPreferences.getList(userModel.getUserId(),
                new DownloadPreferences.CallbackList() {
                    @Override
                    public void onLoadSuccess(List<DownloadModel> list) {
                        if(list == null) {
                            list = new ArrayList<>();
                        }
                        List<DownloadModel> resultList = new ArrayList<>();
                        // 倒序显示数据
                        for(int i=list.size()-1; i>=0; i--) {
                            // Only entries flagged to show here are kept. For example, stored [A,
                            // B, C] where B is not shown yields [C, A].
                            if(list.get(i).isShowInMyDownload()) {
                                resultList.add(list.get(i));
                            }
                        }
                        listHelper.loadingSuccess(resultList, 1);
                    }
                }
        );
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    /**
     * Gives every row a bottom gap of the given pixel size, which the caller converts from 1dp.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            if(parent.getChildLayoutPosition(view) == 0)
                outRect.top = space;
        }
    }
}
