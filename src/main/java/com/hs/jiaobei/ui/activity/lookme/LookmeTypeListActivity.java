/*
 * Shows the camera types of the campus view and routes a tap to the next screen. loadData sets the
 * MultiStateView to state 3, then calls getCameraPlatfromTypeList. A null or empty result switches
 * to state 2, a failure switches to state 1 with a retry button that calls loadData again, and
 * data switches to state 0 and gets a new adapter. A tap on a give-lessons type by a user whose
 * role id is "11" opens the class selection screen; every other tap opens LookmeListActivity with
 * the type's id and name.
 */
package com.hs.jiaobei.ui.activity.lookme;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiLookme;
import com.hs.jiaobei.model.LookmeTypeModel;
import com.hs.jiaobei.ui.adapter.LookmeTypeListAdapter;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.user.UserPreferences;

import java.util.List;

public class LookmeTypeListActivity extends BaseActivity {

    private MultiStateView multiStateView;
    private RecyclerView mRecyclerview;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_type_list;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("看校园", true);
        multiStateView = $(R.id.multiStateView);
        // The spacing is worked out once in pixels from 10dp, and the decoration below uses it.
        int space = DensityUtil.dip2px(mContext, 10);
        mRecyclerview = $(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        // Every row gets the gap below it, and the first row also gets it above.
        mRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = space;
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = space;
                }
            }
        });
        loadData();
    }

    private void loadData() {
        // 加载中
        multiStateView.setViewState(3);
        ApiLookme.getCameraPlatfromTypeList(mContext, new ApiBase.ResponseMoldel<List<LookmeTypeModel>>() {
            @Override
            public void onSuccess(final List<LookmeTypeModel> data) {
                // An empty or null list shows state 2 and sets no adapter, so any earlier adapter
                // stays attached.
                if (data == null || data.size() == 0) {
                    // 空页面
                    multiStateView.setViewState(2);
                    return;
                }
                // 显示内容
                multiStateView.setViewState(0);
                // Each successful load sets a fresh adapter over the returned list, and the click
                // handler indexes into that same list.
                LookmeTypeListAdapter adapter = new LookmeTypeListAdapter(mContext, data);
                mRecyclerview.setAdapter(adapter);
                adapter.setmOnItemClickListener(new LookmeTypeListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LookmeTypeModel model = data.get(position);
                        // Role "11" users on a give-lessons type pick a class first, because
                        // LookmeListActivity needs a selected class for that case. Everyone else
                        // goes straight to the camera list.
                        if (UserPreferences.getCurrentUserRole().getRoleId().equals("11") &&
                                model.isGiveLessonsClazz()) {
                            LookmeClazzSelectActivity.actionStart(mContext, model.getId());
                        } else {
                            LookmeListActivity.actionStart(mContext, model.getId(), model.getName());
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                showErrorPage();
            }
        });
    }

    private void showErrorPage() {
        // 错误页面
        multiStateView.setViewState(1);
        // The retry handler is set each time the error state is shown; it calls loadData, which
        // switches back to state 3 before the next request.
        multiStateView.getView(1).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }
}
