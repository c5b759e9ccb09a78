/*
 * Renders video entries from LessonDirVideoModel, each row with a cover image, a duration label
 * and a name, and reports which row was tapped through ItemClick. Data arrives through
 * setLessonDirVideoModels, which hands the list to the base adapter. The duration text reuses
 * LessonsParticularsAdapter.getTimeStr instead of its own formatting.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;

import java.util.ArrayList;

/**
 * 视频详情页下方横向的视频列表：封面、时长、名称，点击切换视频
 */
public class VideoDetailAdapter extends BaseAdapter<LessonDirVideoModel, VideoDetailAdapter.ItemViewHolder> {

    private ItemClick mItemClick;

    public VideoDetailAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the displayed entries through the base adapter's setList.
     */
    public void setLessonDirVideoModels(ArrayList<LessonDirVideoModel> list) {
        setList(list);
    }

    public void setItemClick(ItemClick itemClick) {
        mItemClick = itemClick;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        LessonDirVideoModel model = getList().get(position);
        ImageLoaderHelper.displayImage(model.getVideoImage(), holder.im_video_cover, R.drawable.ico_defpic);
        holder.tv_name.setText(model.getName());
        // An entry without a video URL shows a no-video label instead of a duration, so
        // getVideoTime is only formatted when there is something to play.
        holder.tv_time.setText(TextUtils.isEmpty(model.getVideoUrl()) ? "暂无视频" : LessonsParticularsAdapter.getTimeStr(model.getVideoTime()));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView im_video_cover;
        TextView tv_time;
        TextView tv_name;

        ItemViewHolder(View view) {
            super(view);
            im_video_cover = (ImageView) view.findViewById(R.id.im_video_cover);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is forwarded only when a listener is set and the holder still has an
                    // adapter position.
                    if (mItemClick != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mItemClick.onItemListener(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface ItemClick {
        void onItemListener(int position);
    }
}
