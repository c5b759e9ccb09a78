/*
 * Shows video thumbnails, each with a name and a play icon. setList stores the list and computes
 * itemWidth and itemHeight from how many videos it holds. Both onCreateViewHolder and
 * onBindViewHolder apply those sizes, plus a square play icon at 14% of the width. Binding also
 * fills in the name and the cover image. Taps are forwarded by layout position to an optional
 * listener.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.model.LookmeVideoModel;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;

import java.util.List;

/**
 * Home-page video thumbnails. Cell size depends on how many videos there are, so it is fixed in
 * setList and applied when holders are created and bound.
 */
public class LookmeClazzAdapterInHome extends RecyclerView.Adapter<LookmeClazzAdapterInHome.MyViewHolder> {
    private List<LookmeVideoModel> listVideo;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private int itemWidth;
    private int itemHeight;
    /**
     * Read once at construction, and every size computed in setList is derived from it.
     */
    private final int displayWidth;
    private OnItemClickListener mOnItemClickListener = null;

    public LookmeClazzAdapterInHome(Context mContext) {
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        displayWidth = DensityUtil.getDisplayWidth(mContext);
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_home_video_classroom, parent, false);

        // Sizes come from the most recent setList. onBindViewHolder applies them again, so
        // recycled holders follow later changes.
        RelativeLayout rl_image = (RelativeLayout) view.findViewById(R.id.rl_image);
        ViewGroup.LayoutParams viewRlImageParams = rl_image.getLayoutParams();
        viewRlImageParams.width = itemWidth;
        viewRlImageParams.height = itemHeight;
        rl_image.setLayoutParams(viewRlImageParams);

        // For example, a 420px wide cell gives a 420 * 14 / 100 = 58px square icon.
        int playIconSize = itemWidth * 14 / 100;

        ImageView ivPlay = (ImageView) view.findViewById(R.id.iv_item_video_play);
        ViewGroup.LayoutParams ivPlayParams = ivPlay.getLayoutParams();
        ivPlayParams.height = ivPlayParams.width = playIconSize;
        ivPlay.setLayoutParams(ivPlayParams);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LookmeClazzAdapterInHome.MyViewHolder holder, int position) {
        final LookmeVideoModel lookmeVideoModel = listVideo.get(position);

        RelativeLayout rl_image = (RelativeLayout) holder.itemView.findViewById(R.id.rl_image);
        ViewGroup.LayoutParams viewRlImageParams = rl_image.getLayoutParams();
        viewRlImageParams.width = itemWidth;
        viewRlImageParams.height = itemHeight;
        rl_image.setLayoutParams(viewRlImageParams);

        ImageView ivPlay = (ImageView) holder.itemView.findViewById(R.id.iv_item_video_play);
        ViewGroup.LayoutParams ivPlayParams = ivPlay.getLayoutParams();
        ivPlayParams.height = ivPlayParams.width = itemWidth * 14 / 100;
        ivPlay.setLayoutParams(ivPlayParams);

        // A null name shows as empty text.
        holder.tv_place_name.setText(null == lookmeVideoModel.getName() ? "" : lookmeVideoModel.getName());

        String imageUrl = lookmeVideoModel.getLiveCover();
        // An empty or null cover URL sets the default background directly, without calling the
        // image loader.
        if(TextUtils.isEmpty(imageUrl)){
            holder.iv_item_video_thumbnail.setImageResource(R.drawable.default_video_bg_small);
        }else {
            ImageLoaderHelper.displayImage(imageUrl, holder.iv_item_video_thumbnail, R.drawable.default_video_bg_small);
        }

    }

    @Override
    public int getItemCount() {
        return null == listVideo ? 0 : listVideo.size();
    }

    /**
     * The list must be non-null because its size is read immediately, and the method does not
     * notify the RecyclerView. For example, at 1080px and density 3, one video is 1080 - 150 = 930
     * wide by 930 * 56 / 100 = 520 high. Two videos are (1080 - 180) / 2 = 450 by 288. Three or
     * more are (1080 - 240) / 2 = 420 by 277. An empty list also falls into the last branch.
     */
    public void setList(List<LookmeVideoModel> list) {
        this.listVideo = list;
        if (listVideo.size() == 1){
            itemWidth = displayWidth - DensityUtil.dip2px(mContext, 50f);
            itemHeight = itemWidth *56/100;
        } else if(listVideo.size() == 2){
            itemWidth = (displayWidth - DensityUtil.dip2px(mContext, 60f)) / 2;
            itemHeight = itemWidth *64/100;
        }else{
            itemWidth = (displayWidth - DensityUtil.dip2px(mContext, 80f)) / 2;
            itemHeight = itemWidth *66/100;
        }
    }

    public List<LookmeVideoModel> getList() {
        return this.listVideo;
    }

    public LookmeVideoModel getItem(int position) {
        return listVideo.get(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_place_name;
        ImageView iv_item_video_thumbnail;

        public MyViewHolder(View item) {
            super(item);
            tv_place_name = (TextView) item.findViewById(R.id.tv_item_video_place_name);
            iv_item_video_thumbnail = (ImageView) item.findViewById(R.id.iv_item_video_thumbnail);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Read at tap time, so the position stays correct after the holder has
                        // been recycled.
                        int position = getLayoutPosition();
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

}
