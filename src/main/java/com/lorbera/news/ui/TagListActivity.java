/*
 * Shows the tags the user follows as tappable chips in a flow layout, each opening that tag's
 * detail. loadData fetches the whole list in one call and rebuilds every chip through setTags; the
 * same load runs on start, on retry and when the tag detail back event arrives, so a follow change
 * made there is picked up.
 */
package com.lorbera.news.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.BaseEventConstants;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.FlowLayout;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.TagNewsModel;

import java.util.List;

/**
 * 我关注的全部标签；点击进入标签详情，标签详情里关注状态变了（事件 -118）重新加载
 */
public class TagListActivity extends BaseActivity {

    private MultiStateView multiStateView;
    private FlowLayout fl_tags;

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_tag_list;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("我关注的标签", true);
        multiStateView = $(R.id.multiStateView);
        fl_tags = $(R.id.fl_tags);
        // The retry button sits on the error view and reruns the full load.
        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        // Each load starts from the loading state, including reloads triggered by the event.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        ApiNews.getMyList(mContext, new ApiBase.ResponseMoldel<List<TagNewsModel>>() {
            @Override
            public void onSuccess(List<TagNewsModel> data) {
                // An empty result shows the empty state and leaves any existing chips in place.
                if (ArrayUtil.isEmpty(data)) {
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                    return;
                }
                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                setTags(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The failure message is not shown; only the error state with its retry button.
                multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }
        });
    }

    private void setTags(List<TagNewsModel> data) {
        // Old chips are removed first so a reload does not duplicate them.
        fl_tags.removeAllViews();
        for (final TagNewsModel model : data) {
            // Inflated with the flow layout as parent but not attached, so layout params come from
            // it before addView.
            TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_tag, fl_tags, false);
            tv.setText(model.getName());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every chip opens the detail with type "tag".
                    TagDetailActivity.startActivity(mContext, "tag", model.getId(), model.getName());
                }
            });
            fl_tags.addView(tv);
        }
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        if (eventCenter.getEventCode() == BaseEventConstants.EVENTCODE_TAG_DETAIL_BACK) {
            loadData();
        }
    }
}
