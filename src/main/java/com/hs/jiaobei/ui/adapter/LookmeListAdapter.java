/*
 * Shows title rows and video rows from one list of video models, and each model's item type picks
 * the row kind: 0 is a title and 1 is a video card. A title row shows the model's title name. A
 * video row shows a name and a cover image whose height is computed once in the constructor from
 * the screen width. setList supplies the list. Taps on video rows reach the listener with the
 * adapter position, and title rows have no tap handling.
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

public class LookmeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    private List<LookmeVideoModel> videos;
    /**
     * Cover height in pixels. Every video row uses it, and it is fixed at construction.
     */
    private int itemHeight;

    public LookmeListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // The screen width minus 30f, after that value is converted by dip2px.
        int displayWidth = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(context, 30f);
        // Dividing by 1.77 gives a wide frame. For example, a width of 990 gives (int)(990 / 1.77)
        // = 559.
        itemHeight = (int) (displayWidth / 1.77);
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setList(List<LookmeVideoModel> videos) {
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only item types 0 and 1 get a holder, so the model list must hold no other type.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0: // title
                view = mLayoutInflater.inflate(R.layout.item_lookme_title, parent, false);
                holder = new TitleViewHolder(view);
                break;
            case 1: // video item
                view = mLayoutInflater.inflate(R.layout.item_lookme_video, parent, false);
                holder = new ItemViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // videos is indexed directly here and in getItemViewType. getItemCount returns 0 while the
        // list is null, which keeps these calls from running before setList.
        LookmeVideoModel model = videos.get(position);
        switch (getItemViewType(position)) {
            case 0: // title
                ((TitleViewHolder) holder).tv_item_video_title.setText(model.get_titleName());
                break;
            case 1: // video item
                ItemViewHolder item = (ItemViewHolder) holder;
                item.tv_item_video_camara_name.setText(model.getName());
                String cover = model.getLiveCover();
                // An empty or null cover sets the placeholder directly and does not call the image
                // loader.
                if (TextUtils.isEmpty(cover)) {
                    item.iv_item_video_thumbnail.setImageResource(R.drawable.default_video_bg_large);
                } else {
                    ImageLoaderHelper.displayImage(cover,
                            item.iv_item_video_thumbnail, R.drawable.default_video_bg_large);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the model's own item type, not from the position.
        return videos.get(position).get_itemType();
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_item_video_camara_name;
        ImageView iv_item_video_thumbnail;

        public ItemViewHolder(View view) {
            super(view);
            tv_item_video_camara_name = view.findViewById(R.id.tv_item_video_camara_name);
            iv_item_video_thumbnail = view.findViewById(R.id.iv_item_video_thumbnail);
            // The height is set once per holder when it is created. All video rows share
            // itemHeight, so a recycled holder still has the right height.
            ViewGroup.LayoutParams layoutParams = iv_item_video_thumbnail.getLayoutParams();
            layoutParams.height = itemHeight;
            iv_item_video_thumbnail.setLayoutParams(layoutParams);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // The adapter position indexes the same list given to setList, title rows
                        // included.
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView tv_item_video_title;

        public TitleViewHolder(View view) {
            super(view);
            tv_item_video_title = view.findViewById(R.id.tv_item_video_title);
        }
    }
}
