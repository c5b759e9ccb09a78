/*
 * Displays menu entries from HomeMenuModel items as a name plus an image loaded from its URL, and
 * reports taps by layout position. The list passed to the constructor is kept and later refilled
 * in place by setList, so the adapter and the caller share one list object.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.model.HomeMenuModel;

import java.util.List;

public class UserMenuAdapter extends RecyclerView.Adapter<UserMenuAdapter.MyViewHolder> {
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    private List<HomeMenuModel> listData;

    public HomeMenuModel getItem(int position) {
        // Returns null when no list is held. An out-of-range position still throws from List.get.
        return listData == null ? null : listData.get(position);
    }
    public void setList(List<HomeMenuModel> list) {
        // Skipping the same instance matters: clearing listData first would empty the source, and
        // addAll would then add nothing.
        if (list == listData) {
            return;
        }
        // Copies into the held list instead of replacing the reference. No notify call is made
        // here, so the caller has to refresh the adapter afterwards.
        listData.clear();
        listData.addAll(list);
    }
    public UserMenuAdapter(Context context, List<HomeMenuModel> list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.listData = list;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_fragment_main_user_menu, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        HomeMenuModel homeMenuModel = listData.get(position);
        holder.tv_name.setText(homeMenuModel.getName());
        ImageLoaderHelper.displayImage(homeMenuModel.getImgeUrl(), holder.iv_icon,0);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return listData == null ? 0 : listData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        ImageView iv_icon;

        public MyViewHolder(View root) {
            super(root);
            tv_name = (TextView) root.findViewById(R.id.tv_name);
            iv_icon = (ImageView) root.findViewById(R.id.iv_icon);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored. The position passed is the row's
                    // layout position.
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onClick(getLayoutPosition());
                }
            });
        }
    }

    /**
     * 定义点击接口类
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
