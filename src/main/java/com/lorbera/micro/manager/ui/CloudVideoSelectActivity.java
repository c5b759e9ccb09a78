/*
 * Shows a paged list of recorded videos and returns the one the user picks to the activity that
 * started it. Two tabs choose the listing mode, held in ifSource: switching tabs resets the paging
 * helper and reloads from page 1. The helper calls getList with a page number, and getList feeds
 * the server's answer back to the helper. Each row can hand its model back as the result, or
 * resolve the file's play URL and open the video player.
 */
package com.lorbera.micro.manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrClassicFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.manager.api.ApiLessonForManager;
import com.lorbera.micro.manager.model.RecordVideoModel;
import com.lorbera.micro.manager.model.RecordVideoPageModel;

import java.util.ArrayList;

public class CloudVideoSelectActivity extends BaseActivity {

    
    /**
     * Written only by the tab listener (1 for the first tab, 2 for the other) and read by getList
     * on every page request, so each page after a switch uses the new mode.
     */
    int ifSource = 1;
    MultiStateView multiStateView;
    RecyclerView recyclerView;
    PtrClassicFrameLayout ptrFrame;
    /**
     * Owns paging for the list: it calls loadListData with a page number on first load, on
     * pull-to-refresh and on load-more, and getList's callbacks report each outcome back to it.
     */
    PullRefreshAndLoadMoreHelper mHelper;
    private TabLayout mTabLayout;

    /**
     * The caller receives RESULT_OK and the chosen RecordVideoModel under the key "data" in
     * onActivityResult for this requestCode.
     */
    public static void actionStart(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CloudVideoSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_manager_select_video;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("文件列表", true);

        mTabLayout = $(R.id.tablayout);
        setTabs();
        // The listener is attached only after setTabs because TabLayout selects the first tab
        // added; a listener already present would run onTabSelected while mHelper is still null.
        addTabSelectedListener();

        multiStateView = $(R.id.multiStateView);
        recyclerView = $(R.id.recyclerView);
        ptrFrame = $(R.id.ptrFrame);

        CloudVideoSelectActivity.ListAdapter adapter = new CloudVideoSelectActivity.ListAdapter(mContext);

        mHelper = new PullRefreshAndLoadMoreHelper(mContext, recyclerView, adapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int pageNo) {
                //获取列表数据
                getList(pageNo);
            }

            @Override
            public boolean checkCanDoRefresh() {
                // Pull-to-refresh is allowed in every state of the list.
                return true;
            }
        });
        mHelper.addPullToRefrensh(ptrFrame);
        mHelper.addLoadMoreView();
        mHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        // Starts the first request for page 1 in mode 1, with multiStateView showing the
        // first-load progress and failure screens.
        mHelper.loadingStart(1);
    }

    //查询文件列表 ifSource：1、源文件 2、已剪辑
    public void getList(int pageNo) {
        // The page size 20 here and in loadingSuccessByTotalCount must stay equal, because the
        // helper receives the server total and the page size along with each page's items.
        ApiLessonForManager.pageListMaterial(mContext, ifSource, pageNo, 20, new ApiBase.ResponseMoldel<RecordVideoPageModel>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // The server message goes to the helper, which decides how the failure is
                // displayed.
                mHelper.loadingFail(msg);
            }

            @Override
            public void onSuccess(RecordVideoPageModel model) {
                mHelper.loadingSuccessByTotalCount(model.getDatas(), model.getTotal(), 20);
            }
        });
    }


    /**
     * 设置Tab
     */
    private void setTabs() {
        // Tab 0 is given the focused text style and icon here because its automatic selection
        // happens before any listener exists, so onTabSelected never styles it.
        ArrayList<String> datas = new ArrayList<>();
        datas.add("源文件");
        datas.add("已剪辑");
        for (int i = 0; i < datas.size(); i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            View tabItemView = LayoutInflater.from(mContext).inflate(com.lorbera.micro.record.R.layout.tab_item_record, null);
            tab.setCustomView(tabItemView);
            TextView tvTab = (TextView) tabItemView.findViewById(com.lorbera.micro.record.R.id.tv_tab);
            tvTab.setText(datas.get(i));
            tvTab.setTextSize(16);

            View viewIcon = tabItemView.findViewById(com.lorbera.micro.record.R.id.view_icon);

            if (i == 0) {
                setTabLayoutTextStyle(tvTab, true);
                viewIcon.setBackground(mContext.getResources().getDrawable(com.lorbera.micro.record.R.drawable.bg_record_tab_1));
            } else {
                setTabLayoutTextStyle(tvTab, false);
                viewIcon.setBackground(mContext.getResources().getDrawable(com.lorbera.micro.record.R.drawable.bg_record_tab_0));
            }
            mTabLayout.addTab(tab);
        }
    }

    /**
     * 设置样式
     *
     * @param textView
     * @param isFocus
     */
    private void setTabLayoutTextStyle(TextView textView, boolean isFocus) {
        // Focused tabs use bold text in the default color; other tabs use normal text in the gray
        // color.
        if (isFocus) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextColor(mContext.getResources().getColor(com.lorbera.micro.record.R.color.text_default_color));
        } else {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextColor(mContext.getResources().getColor(com.lorbera.micro.record.R.color.text_default_color_gray));
        }
    }

    /**
     * Tab切换监听
     */
    private void addTabSelectedListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabItemView = tab.getCustomView();
                TextView tvTab = (TextView) tabItemView.findViewById(com.lorbera.micro.record.R.id.tv_tab);
                setTabLayoutTextStyle(tvTab, true);
                View viewIcon = tabItemView.findViewById(com.lorbera.micro.record.R.id.view_icon);
                viewIcon.setBackground(mContext.getResources().getDrawable(com.lorbera.micro.record.R.drawable.bg_record_tab_1));

                int position = tab.getPosition();
                // Position 0 maps to mode 1 and every other position maps to mode 2; the helper is
                // reset before page 1 is requested, so paging restarts in the new mode.
                ifSource = position == 0 ? 1 : 2;
                // 重新加载数据
                mHelper.resetView();
                mHelper.loadingStart(1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the unfocused style and icon, so only the selected tab looks active.
                View tabItemView = tab.getCustomView();
                TextView tvTab = (TextView) tabItemView.findViewById(com.lorbera.micro.record.R.id.tv_tab);
                setTabLayoutTextStyle(tvTab, false);
                View viewIcon = tabItemView.findViewById(com.lorbera.micro.record.R.id.view_icon);
                viewIcon.setBackground(mContext.getResources().getDrawable(com.lorbera.micro.record.R.drawable.bg_record_tab_0));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * An inner class so that row clicks can call the activity's setResult, finish and mDialog.
     */
    public class ListAdapter extends BaseAdapter<RecordVideoModel, CloudVideoSelectActivity.ViewHolder> {
        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        public CloudVideoSelectActivity.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.item_manager_video_select, null);
            return new CloudVideoSelectActivity.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CloudVideoSelectActivity.ViewHolder holder, int position) {
            // Kept final because both click listeners below capture this row's model.
            final RecordVideoModel data = getList().get(position);
            holder.tvFileName.setText(data.getName());
            // The duration is split by 60 into two-digit fields: 125 becomes 02:05, and 3725
            // becomes 62:05 because there is no third field.
            int fen = data.getDuration() / 60;
            int miao = data.getDuration() % 60;

            holder.tvVideoTime.setText(String.format("%02d:%02d", fen, miao));
            holder.tvTime.setText("生成时间：" + data.getCreatedTime());
            holder.tvSource.setText("录课地点：" + data.getSource());
            holder.btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a row ends the activity at once and returns this row's model as the
                    // result.
                    Intent intent = new Intent();
                    intent.putExtra("data", data);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

            holder.ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getFileUrl holds an object name that must be resolved to a playable URL
                    // before VideoPlayActivity can open it; on failure the server message is shown
                    // in a dialog.
                    ApiLesson.getMicroUrlByObjectName(data.getFileUrl(), new ApiBase.ResponseMoldel<String>() {
                        @Override
                        public void onSuccess(String url) {
                            VideoPlayActivity.startActivity(ListAdapter.this.mContext, url, null);
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            mDialog.showMsgDialog(null, msg);
                        }
                    });
                }
            });

        }
    }

    /**
     * Looks up each row view once at creation, so binding a recycled row only sets text and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFileName;
        TextView tvSource;
        TextView tvTime;
        TextView tvVideoTime;
        Button btnSelect;
        ImageView ivPlay;
        

        public ViewHolder(View itemView) {
            super(itemView);

            tvFileName = (TextView) itemView.findViewById(R.id.tvFileName);
            tvSource = (TextView) itemView.findViewById(R.id.tvSource);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvVideoTime = (TextView) itemView.findViewById(R.id.tvVideoTime);
            btnSelect = (Button) itemView.findViewById(R.id.btnSelect);
            ivPlay = (ImageView) itemView.findViewById(R.id.ivPlay);
        }
    }
}
