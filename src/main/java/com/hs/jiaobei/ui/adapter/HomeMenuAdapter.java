/*
 * Supplies the grid cells for one home menu page, each showing a menu item's name and remotely
 * loaded icon. Cell width defaults to a quarter of the screen width minus 20dp, and icon size
 * defaults to 48dp. setItemWidth can override both before views are built. getView applies the
 * sizes to every cell, whether new or recycled, and reports taps by position to an optional
 * listener.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.model.HomeMenuModel;

import java.util.List;

public class HomeMenuAdapter extends BaseAdapter {
    String TAG = HomeMenuAdapter.class.getSimpleName();
    private LayoutInflater mLayoutInflater;
    private List<HomeMenuModel> listHomeMenu;
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;
    private int imageWidth;
    private int itemWidth;
    private int spanCount;

    public HomeMenuAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        imageWidth = DensityUtil.dip2px(mContext,48f);
        // For example, on a 1080px display at density 3, (1080 - 60) / 4 = 255px per cell. Integer
        // division drops any remainder.
        itemWidth =  (com.lorbera.framework.utils.DensityUtil.getDisplayWidth(mContext) - DensityUtil.dip2px(mContext,20f)) / 4;
    }

    public void setList(List<HomeMenuModel> list) {
        this.listHomeMenu = list;
    }

    /**
     * Both values are in pixels. They replace the constructor defaults and take effect on the next
     * getView call.
     */
    public void setItemWidth(int itemWidth, int imageWidth){
        this.itemWidth = itemWidth;
        this.imageWidth = imageWidth;
    }

    public List<HomeMenuModel> getList() {
        return this.listHomeMenu;
    }

    @Override
    public int getCount() {
        return null == listHomeMenu ?  0: listHomeMenu.size();
    }

    @Override
    public HomeMenuModel getItem(int position) {
        return listHomeMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The convertView passed in by the GridView is reused, and inflation happens only when
        // none is given. All later steps run in either case, so a recycled cell is resized and
        // refilled for its new item.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_home_menu, parent, false);
        }

        HomeMenuModel homeMenuModel = listHomeMenu.get(position);

        LinearLayout llItemContainer = (LinearLayout) convertView.findViewById(R.id.ll_item_container);
        TextView tvItemName = (TextView) convertView.findViewById(R.id.tv_item_home_menu_name);
        ImageView ivItemIcon = (ImageView) convertView.findViewById(R.id.iv_item_home_menu_icon);
        //重设Item View宽度
        ViewGroup.LayoutParams layoutParams = llItemContainer.getLayoutParams();
        layoutParams.width = itemWidth;
        llItemContainer.setLayoutParams(layoutParams);
        //重设Icon图片大小
        layoutParams = ivItemIcon.getLayoutParams();
        layoutParams.width = layoutParams.height = imageWidth;
        ivItemIcon.setLayoutParams(layoutParams);

        tvItemName.setText(homeMenuModel.getName());

        ImageLoaderHelper.displayImage(homeMenuModel.getImgeUrl(), ivItemIcon, R.drawable.default_square_image);

        // A new listener is attached on every call, so the captured position always matches the
        // item this view currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public   interface OnItemClickListener {
        void onItemClick(int position);
    }
}
