/*
 * Shows a chapter's video lessons as RecyclerView rows, each with the lesson name and either its
 * formatted duration or the text "暂无视频" when the lesson has no video URL. The adapter reads rows
 * straight from the list it was given, creates holders that wire a whole-row click to an optional
 * listener, and reports the adapter position of a tapped row back through OnItemClickListener.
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

import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;

import java.util.List;

/**
 * 节目录中显示课的Adapter
 */
public class LessonsDirChildAdapter extends RecyclerView.Adapter<LessonsDirChildAdapter.ItemViewHolder> {

    private String TAG = "LessonsDirChildAdapter_";
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference, not copied: the list passed in, or set later, is the one read by
     * getItemCount and onBindViewHolder.
     */
    private List<LessonDirVideoModel> modelList;
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;


    public LessonsDirChildAdapter(Context mContext, List<LessonDirVideoModel> modelList) {
        TLog.i(TAG, "LessonsDirChildAdapter()");
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.modelList = modelList;
    }

    public void setOnItemClickListener(OnItemClickListener on) {
        mOnItemClickListener = on;
    }

    public List<LessonDirVideoModel> getModelList() {
        return modelList;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must notify the
     * adapter after swapping data.
     */
    public void setModelList(List<LessonDirVideoModel> modelList) {
        this.modelList = modelList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lesson_dir_subchapter_child, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // A lesson with an empty or null URL gets the lighter gray name and a hidden status icon;
        // INVISIBLE keeps the icon's space so row layouts line up. Both branches set every view,
        // so a recycled holder never keeps the previous row's color or icon state.
        LessonDirVideoModel model = modelList.get(position);
        holder.tv_name.setText(model.getName());
        if (TextUtils.isEmpty(model.getVideoUrl())) {
            holder.tv_time.setText("暂无视频");
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.text_default_color_gray_light));
            holder.iv_lesson_status.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_time.setText(getTimeStr(model.getVideoTime()));
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.text_default_color_gray));
            holder.iv_lesson_status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * Formats seconds as zero-padded minutes and seconds. For example, 125 gives min 2 and sec 5,
     * so "02:05". Minutes are not wrapped into hours, so 3725 gives "62:05". Null, zero or
     * negative input gives "".
     */
    public static String getTimeStr(Long time) {
        if (time != null && time > 0) {
            Long min = (time) / 60;
            String minuteStr = min < 10 ? "0" + min : min + "";
            Long sec = time % 60;
            String secStr = sec < 10 ? "0" + sec : sec + "";
            return minuteStr + ":" + secStr;
        }
        return "";
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_lesson_pre, iv_lesson_status;
        TextView tv_name, tv_time;

        public ItemViewHolder(View view) {
            super(view);
            iv_lesson_pre = (ImageView) view.findViewById(R.id.iv_lesson_pre);
            iv_lesson_status = (ImageView) view.findViewById(R.id.iv_lesson_status);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);

            // The listener is attached once per holder, and getLayoutPosition is read at click
            // time, so the index matches the row's current place after recycling. A null listener
            // makes the click do nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                }
            });

        }
    }

    /**
     * Receives the position of a tapped row, which indexes the adapter's list.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

}
