/*
 * Holds the views of one time-strip row: the spacer view and the label's root and text. All three
 * are looked up by id whichever layout was inflated, and the adapter reads only those its view
 * type uses.
 */
package com.lorbera.micro.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.micro.record.R;

/**
 * @Description: VideoClipTimeViewHolder
 */
class VideoClipTimeViewHolder extends RecyclerView.ViewHolder {
    TextView tv_time;
    LinearLayout rootView;
    View empty_view;

    public VideoClipTimeViewHolder(View itemView) {
        super(itemView);
        empty_view = itemView.findViewById(R.id.empty_view);
        rootView = (LinearLayout) itemView.findViewById(R.id.rootView);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
    }
}
