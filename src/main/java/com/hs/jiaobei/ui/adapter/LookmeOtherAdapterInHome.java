/*
 * Shows video models as cards of one kind, each with a name and a cover image. The cover height is
 * fixed from the screen width. setList sets the list, and getList or getItem read it back, so a
 * listener that receives a position can look up the tapped model with getItem. setList does not
 * notify the RecyclerView, so the caller refreshes the view after changing the list.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.model.LookmeVideoModel;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;

import java.util.List;

/**
 * 首页看我
 */
public class LookmeOtherAdapterInHome extends RecyclerView.Adapter<LookmeOtherAdapterInHome.MyViewHolder> {

    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    private List<LookmeVideoModel> listVideo;
    /**
     * Cover height in pixels, computed once and shared by every card.
     */
    private int itemHeight;

    public LookmeOtherAdapterInHome(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        int displayWidth = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(context, 30f);
        // The width is the screen width minus 30f converted by dip2px, divided by 1.77. For
        // example, 990 gives 559.
        itemHeight = (int) (displayWidth / 1.77);
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lookme_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LookmeVideoModel model = listVideo.get(position);
        // A null name is shown as empty text.
        holder.tv_item_video_camara_name.setText(model.getName() == null ? "" : model.getName());
        String cover = model.getLiveCover();
        // An empty or null cover uses the placeholder directly and does not call the loader.
        if (TextUtils.isEmpty(cover)) {
            holder.iv_item_video_thumbnail.setImageResource(R.drawable.default_video_bg_large);
        } else {
            ImageLoaderHelper.displayImage(cover, holder.iv_item_video_thumbnail,
                    R.drawable.default_video_bg_large);
        }

    }

    public void setList(List<LookmeVideoModel> listVideo) {
        this.listVideo = listVideo;
    }

    public List<LookmeVideoModel> getList() {
        return listVideo;
    }

    public LookmeVideoModel getItem(int position) {
        // This throws on a null list or on an index outside 0 to size - 1, as List.get does.
        return listVideo.get(position);
    }

    @Override
    public int getItemCount() {
        return listVideo == null ? 0 : listVideo.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_item_video_camara_name;
        ImageView iv_item_video_thumbnail;

        public MyViewHolder(View view) {
            super(view);
            tv_item_video_camara_name = (TextView) view.findViewById(R.id.tv_item_video_camara_name);
            iv_item_video_thumbnail = (ImageView) view.findViewById(R.id.iv_item_video_thumbnail);
            // The height is applied once per holder, and recycling keeps it because every card
            // shares itemHeight.
            ViewGroup.LayoutParams layoutParams = iv_item_video_thumbnail.getLayoutParams();
            layoutParams.height = itemHeight;
            iv_item_video_thumbnail.setLayoutParams(layoutParams);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // The layout position can be passed straight to getItem to get the tapped
                        // model.
                        int pos = getLayoutPosition();
                        mOnItemClickListener.onItemClick(pos);
                    }
                }
            });
        }
    }

}
