/*
 * Shows the user's normal, non-recycled file list on top of BaseFileActivity, with a title row
 * that adds a type filter, a sort menu, search and a link to the recycle bin. Each filter or sort
 * choice writes mType or mOrderBy and calls reloadView, which resets the list helper, starts
 * loading again, clears the selection and refreshes the bottom bar. loadData then forwards to the
 * base with the recycle flag fixed at 0. Row taps toggle selection while the base reports edit
 * state, and setCheckChangeStatus keeps the bottom bar and ll_mingming in step with the selection
 * size.
 */
package com.lorbera.user.ui.activity.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbera.framework.ui.widgets.MyPopupWindow;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.user.R;

/**
 * 文件管理功能
 */
public class MyFileActivity extends BaseFileActivity implements View.OnClickListener {
    private ImageView iv_search, iv_huishouzhan, iv_paixu, iv_xiala;
    private TextView tv_class;
    private LinearLayout ll_class;//分类
    /**
     * loadData passes this field in place of its ifRecycle argument, so every request from this
     * screen uses 0 whatever a caller passes.
     */
    private int mIfRecycle = 0;//是否回收文件(0 正常，1 回收站)
    /**
     * Listeners are set before super.initViewsAndEvents(), and the first load starts only after
     * the base setup has run.
     */
    @Override
    protected void initViewsAndEvents() {
        initTitleBar(null,true);
        $(R.id.ll_my_file).setVisibility(View.VISIBLE);
        ll_class = $(R.id.ll_class);
        tv_class = $(R.id.tv_class);
        iv_xiala = $(R.id.iv_xiala);
        iv_search = $(R.id.iv_search);
        iv_huishouzhan = $(R.id.iv_huishouzhan);
        iv_paixu = $(R.id.iv_paixu);
        ll_class.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_huishouzhan.setOnClickListener(this);
        iv_paixu.setOnClickListener(this);
        super.initViewsAndEvents();
        mPLHelper.loadingStart(1);
    }

    /**
     * Only the ifRecycle argument is replaced; id, type, orderBy and currentPage reach the base
     * unchanged.
     */
    @Override
    public void loadData(String id,String type,int ifRecycle,String orderBy,int currentPage) {
        super.loadData(id,type,mIfRecycle,orderBy,currentPage);
    }

    @Override
    public void onClick(View v) {
        // The base handles the click first, so its own views keep working; the branches below
        // react only to this screen's title-row views.
        super.onClick(v);
        if(v.getId() == R.id.iv_paixu) {
            showPopwindow(mContext,iv_paixu);
        }else if(v.getId() == R.id.iv_search) {
            //跳转搜索
            SearchFileActivity.startActivity(mContext,2);
        }else if(v.getId() == R.id.iv_huishouzhan) {
            //跳转回收站
            startActivity(new Intent(mContext,RecycleFileActivity.class));
        }else if(v.getId() == R.id.ll_class) {
            //选择文件类型
            showPopwindowClass();
        }
    }



    /**
     * Inflates a new full-screen popup under ll_class on every call. The arrow points up while it
     * is open, and the dismiss listener turns it back down on any dismissal, including a touch
     * outside. view_bottom closes the popup without changing the filter.
     */
    private void showPopwindowClass() {
        setTextColorAndArrowsIcon(iv_xiala,true);
        View view = View.inflate(mContext, R.layout.popup_class,null);
        MyPopupWindow popupWindow = new MyPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(ll_class);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextColorAndArrowsIcon(iv_xiala,false);
            }
        });
        View view_bottom = view.findViewById(R.id.view_bottom);
        LinearLayout ll_all = view.findViewById(R.id.ll_all);//全部
        LinearLayout ll_image = view.findViewById(R.id.ll_image);//图片
        LinearLayout ll_wendang = view.findViewById(R.id.ll_wendang);//文档
        LinearLayout ll_shipin = view.findViewById(R.id.ll_shipin);//视频
        LinearLayout ll_yinpin = view.findViewById(R.id.ll_yinpin);//音频
        LinearLayout ll_qita = view.findViewById(R.id.ll_qita);//其他

        view_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Each row sets the label and mType ("" for all, then "1" to "5" in the order listed),
        // reloads, then dismisses. For example, tapping ll_wendang shows 文档, sets mType to "2" and
        // restarts loading with an empty selection.
        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_class.setText("全部");
                mType = "";
                reloadView();
                popupWindow.dismiss();
            }
        });

        ll_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_class.setText("图片");
                mType = "1";
                reloadView();
                popupWindow.dismiss();
            }
        });

        ll_wendang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_class.setText("文档");
                mType = "2";
                reloadView();
                popupWindow.dismiss();
            }
        });

        ll_shipin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_class.setText("视频");
                mType = "3";
                reloadView();
                popupWindow.dismiss();
            }
        });

        ll_yinpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_class.setText("音频");
                mType = "4";
                reloadView();
                popupWindow.dismiss();
            }
        });

        ll_qita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_class.setText("其他");
                mType = "5";
                reloadView();
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Only swaps the arrow drawable. The parameter shadows the field of the same name, and both
     * callers pass that field.
     */
    private void setTextColorAndArrowsIcon(ImageView iv_xiala, boolean isUp) {
        if(isUp) {
            iv_xiala.setImageResource(R.drawable.ic_xiala_up);
        }else {
            iv_xiala.setImageResource(R.drawable.ic_xiala);
        }
    }

    /**
     * Shared by the filter and sort menus. The selection is cleared before setCheckChangeStatus
     * runs, so the bottom bar and ll_mingming reflect the emptied selection rather than files from
     * the previous list.
     */
    private void reloadView() {
        mPLHelper.resetView();
        mPLHelper.loadingStart(1);
        clearSelectFile();
        setCheckChangeStatus();
    }

    /**
     * 排序弹窗
     */
    public void showPopwindow(Context activity, View v) {
        View contentView = View.inflate(activity, R.layout.popup_paixu,null);
        PopupWindow window = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸

        // The popup is focusable and sized to its content. DensityUtil.dip2px converts the 15 dp
        // vertical offset below the anchor to pixels.
        window.showAsDropDown(v,0,DensityUtil.dip2px(activity,15));
        TextView tv_mingcheng = contentView.findViewById(R.id.tv_mingcheng);
        TextView tv_time = contentView.findViewById(R.id.tv_time);
        TextView tv_daxiao = contentView.findViewById(R.id.tv_daxiao);
        // The options write mOrderBy as "1" for tv_mingcheng, "2" for tv_time and "3" for
        // tv_daxiao, then reload, so the new order applies to a fresh list with no selection.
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

    /**
     * In edit state a row tap toggles selection, the same as its check box; otherwise the base's
     * item handling runs.
     */
    @Override
    public void onItemClick(int position) {
        if(isEditorStatus()) {
            onCheckClick(position);
        }else {
            super.onItemClick(position);
        }
    }

    /**
     * Once the base has updated the selection, the bottom bar and ll_mingming are recomputed from
     * it.
     */
    @Override
    public void onCheckClick(int position) {
        super.onCheckClick(position);
        setCheckChangeStatus();
    }

    /**
     * While editing, ll_bottom is shown and checkCanDoRefresh cleared; otherwise the bar is hidden
     * and the flag set. ll_mingming is enabled only when at most one file is selected. With two
     * selected it is disabled and iv_mingming shows ic_chong_2; with none or one it is enabled and
     * shows ic_chong_nol.
     */
    private void setCheckChangeStatus() {
        if(isEditorStatus()) {
            ll_bottom.setVisibility(View.VISIBLE);
            checkCanDoRefresh = false;
        }else {
            ll_bottom.setVisibility(View.GONE);
            checkCanDoRefresh = true;
        }

        if(!ArrayUtil.isEmpty(mFileSelectlist) && mFileSelectlist.size() > 1) {
            iv_mingming.setImageResource(R.drawable.ic_chong_2);
            ll_mingming.setEnabled(false);
        }else {
            iv_mingming.setImageResource(R.drawable.ic_chong_nol);
            ll_mingming.setEnabled(true);
        }
    }

}
