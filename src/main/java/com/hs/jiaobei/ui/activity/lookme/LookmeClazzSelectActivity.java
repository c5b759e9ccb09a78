/*
 * Shows the user's stored class list in a three-column grid. Tapping a class saves it as the
 * selected class and opens LookmeListActivity with the typeId that actionStart put in the intent.
 */
package com.hs.jiaobei.ui.activity.lookme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hs.jiaobei.R;
import com.hs.jiaobei.ui.adapter.LookmeClazzSelectAdapter;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.directors.DirectorsClazzModel;

import java.util.List;

public class LookmeClazzSelectActivity extends BaseActivity {

    private MultiStateView multiStateView;
    private RecyclerView mRecyclerview;
    private LookmeClazzSelectAdapter mAdapter;
    private DirectorsClazzModel currentClazz;
    private String typeId;

    public static void actionStart(Context context, String typeId) {
        Intent intent = new Intent(context, LookmeClazzSelectActivity.class);
        intent.putExtra("typeId", typeId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_clazz_select;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Assumes extras is not null, which holds when the screen is started through actionStart.
        typeId = extras.getString("typeId");
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("请选择班级", true);
        multiStateView = (MultiStateView) $(R.id.multiStateView);
        mRecyclerview = (RecyclerView) $(R.id.recyclerview);
        // The column count of 3 must match the 3 used in the item decoration below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        final  int marginPx = DensityUtil.dip2px(mContext, 10);
        // Gives the first row a top margin, columns two and three a left margin, and every cell a
        // bottom margin. For example, position 4 is row two, column two, so it gets a left and a
        // bottom margin but no top margin.
        mRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                if (position < 3) {
                    outRect.top = marginPx;
                }
                if (position % 3 != 0) {
                    outRect.left = marginPx;
                }
                outRect.bottom = marginPx;
            }
        });
        List<ClazzModel> clazzList = UserPreferences.getClassList();
        mAdapter = new LookmeClazzSelectAdapter(mContext, clazzList);
        mRecyclerview.setAdapter(mAdapter);
        mAdapter.setmOnItemClickListener(new LookmeClazzSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads the list the adapter was built with, saves the chosen class, then opens
                // the list screen with a null third argument.
                UserPreferences.setSelectClass(clazzList.get(position));
                LookmeListActivity.actionStart(mContext, typeId, null);
            }
        });

    }
}
