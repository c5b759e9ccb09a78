/*
 * Shows type entries from a list given at construction, each with a name and an icon loaded by URL
 * with a square placeholder. A tap anywhere on a row sends its adapter position to the registered
 * listener. The caller maps that position back to its own list.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.model.LookmeTypeModel;
import com.lorbera.framework.utils.ImageLoaderHelper;

import java.util.List;

/**
 * 首页看我
 */
public class LookmeTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * This list may be null, and getItemCount then reports zero rows.
     */
    private List<LookmeTypeModel> models;

    public LookmeTypeListAdapter(Context context, List<LookmeTypeModel> models) {
        mLayoutInflater = LayoutInflater.from(context);
        this.models = models;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lookme_type, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LookmeTypeModel model = models.get(position);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.tv_name.setText(model.getName());
        // No empty check is made on the image URL here. The loader receives it as it is, along
        // with the square placeholder.
        ImageLoaderHelper.displayImage(model.getImageUrl(), itemHolder.iv_icon, R.drawable.default_square_image);
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        ImageView iv_icon;

        public ItemViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            iv_icon = view.findViewById(R.id.iv_icon);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // The adapter position is an index into the models list given to the
                        // constructor.
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

}
