/*
 * Backs a RecyclerView row of time labels, one per cell of contentItemWidth, each label marking a
 * multiple of itemSec seconds. Position 0 is a leftRightWidth spacer and positions 1..count are
 * labels. setCount, and setItemSec when asked to update, trigger a full rebind.
 */
package com.lorbera.micro.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbera.micro.record.R;

/**
 * @Description: VideoClip TimeAdapter
 */
public class VideoClipTimeAdapter extends RecyclerView.Adapter<VideoClipTimeViewHolder> {
    private Context context;

    private int count;
    private int leftRightWidth = 0;
    private int contentItemWidth = 0;
    /**
     * Seconds between consecutive labels; the constructor always overwrites this default.
     */
    private int itemSec = 10;

    public VideoClipTimeAdapter(Context context, int leftRightWidth, int contentItemWidth, int itemSec) {
        this.context = context;
        this.leftRightWidth = leftRightWidth;
        this.contentItemWidth = contentItemWidth;
        this.itemSec = itemSec;
    }

    public void setCount(int count) {
        this.count = count;
        this.notifyDataSetChanged();
    }

    /**
     * 设置item时间，默认为10s
     */
    public void setItemSec(int itemSec, boolean isUpdate) {
        this.itemSec = itemSec;
        if (isUpdate) {
            this.notifyDataSetChanged();
        }
    }

    private static final int TYPE_LEFT = 0,
            TYPE_CONTENT = 1, TYPE_RIGHT = 2;

    @Override
    public VideoClipTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only position 0 uses the spacer layout; every other row is a time label.
        if (viewType == TYPE_LEFT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_clip_left_right, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_clip_time, parent, false);
        }
        VideoClipTimeViewHolder vh = new VideoClipTimeViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(VideoClipTimeViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_LEFT && getItemViewType(position) != TYPE_RIGHT) {
            // The label for position p is (p-1)*itemSec, written as minutes and seconds with zero
            // parts dropped. Example with itemSec 10: position 1 gives "0s", position 7 gives 60,
            // shown as "1m", and position 8 gives 70, shown as "1m10s".
            int time = (position - 1) * itemSec;
            String timeValue = "";
            if (time == 0) {
                timeValue = "0s";
            } else {
                int minute = time / 60;
                int sec = time % 60;
                if (minute > 0) {
                    timeValue += minute + "m";
                }
                if (sec > 0) {
                    timeValue += sec + "s";
                }
            }
            holder.tv_time.setText(timeValue);
            ViewGroup.LayoutParams lp = holder.rootView.getLayoutParams();
            // Each label cell is fixed at contentItemWidth, and the layout params are reset only
            // when the width differs.
            if (lp.width != contentItemWidth) {
                lp.width = contentItemWidth;
                holder.rootView.setLayoutParams(lp);
            }
        } else {
            ViewGroup.LayoutParams lp = holder.empty_view.getLayoutParams();
            if (lp != null && lp.width != leftRightWidth) {
                lp.width = leftRightWidth;
                lp.height = leftRightWidth;
                holder.empty_view.setLayoutParams(lp);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the labels plus the left spacer; a zero count shows nothing at all.
        return count == 0 ? count : count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a spacer, so TYPE_RIGHT is never returned and the last row is a
        // label.
        if (position == 0) {
            return TYPE_LEFT;
        }
        return TYPE_CONTENT;
    }
}
