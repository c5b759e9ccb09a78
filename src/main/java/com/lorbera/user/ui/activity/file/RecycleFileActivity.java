/*
 * Shows recycled files using the same base list, adding only search and sort in its own title row.
 * loadData forces the recycle flag to 1, and every row tap toggles selection. After each selection
 * change or sort choice, setBottomView refreshes the recycle bottom bar. Sort choices also reset
 * the list and selection through reloadView before loading again.
 */
package com.lorbera.user.ui.activity.file;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.user.R;

/**
 * 回收站
 */
public class RecycleFileActivity extends BaseFileActivity implements View.OnClickListener{
    private ImageView iv_search,iv_paixu;
    /**
     * loadData passes this in place of its ifRecycle argument, so every page request from this
     * screen uses 1.
     */
    private int mIfRecycle = 1;//是否回收文件(0 正常，1 回收站)
    @Override
    protected void initViewsAndEvents() {
        initTitleBar(null,true);
        $(R.id.ll_recycle_titlebar).setVisibility(View.VISIBLE);
        iv_search = $(R.id.iv_search1);
        iv_paixu = $(R.id.iv_paixu1);

        iv_search.setOnClickListener(this);
        iv_paixu.setOnClickListener(this);
        super.initViewsAndEvents();
        mPLHelper.loadingStart(1);
    }

    @Override
    public void loadData(String id,String type,int ifRecycle,String orderBy,int currentPage) {
        super.loadData(id,type,mIfRecycle,orderBy,currentPage);
    }

    @Override
    public void onClick(View v) {
        // Search opens SearchFileActivity with from 1, which makes that screen query recycled
        // files as well.
        super.onClick(v);
        if(v.getId() == R.id.iv_paixu1) {
            showPopwindow(mContext,iv_paixu);
        }else if(v.getId() == R.id.iv_search1) {
            //跳转搜索
            SearchFileActivity.startActivity(mContext,1);
        }

    }

    /**
     * 排序弹窗
     */
    public void showPopwindow(Context activity, View v) {
        // Same sort menu as the normal file screen: each option stores "1", "2" or "3" in mOrderBy
        // and reloads.
        View contentView = View.inflate(activity, R.layout.popup_paixu,null);
        PopupWindow window = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.showAsDropDown(v,0,DensityUtil.dip2px(activity,15));
        TextView tv_mingcheng = contentView.findViewById(R.id.tv_mingcheng);
        TextView tv_time = contentView.findViewById(R.id.tv_time);
        TextView tv_daxiao = contentView.findViewById(R.id.tv_daxiao);
        tv_mingcheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrderBy = "1";
                reloadView();
                window.dismiss();
            }
        });
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrderBy = "2";
                reloadView();
                window.dismiss();
            }
        });
        tv_daxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrderBy = "3";
                reloadView();
                window.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(int position) {
       // Every row tap goes to selection, in or out of edit state, so the base's item handling
       // never runs on this screen.
       onCheckClick(position);
    }

    @Override
    public void onCheckClick(int position) {
        super.onCheckClick(position);
        setBottomView();
    }

    /**
     * While editing, ll_recycle_bottom is shown and checkCanDoRefresh cleared; otherwise the bar
     * is hidden and the flag set.
     */
    private void setBottomView() {
        if(isEditorStatus()) {
            checkCanDoRefresh = false;
            ll_recycle_bottom.setVisibility(View.VISIBLE);
        }else {
            checkCanDoRefresh = true;
            ll_recycle_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * The selection is cleared before setBottomView, so the bar is updated against the emptied
     * selection.
     */
    private void reloadView() {
        mPLHelper.resetView();
        mPLHelper.loadingStart(1);
        clearSelectFile();
        setBottomView();
    }
}
