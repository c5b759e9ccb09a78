/*
 * Holds the views of one clip-strip row: the spacer view and the preview image. Both are looked up
 * by id whichever layout was inflated, and the adapter uses only the one its view type needs.
 */
package com.lorbera.micro.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lorbera.micro.record.R;

/**
 * @Description: VideoClipViewHolder
 */
class VideoClipViewHolder extends RecyclerView.ViewHolder {
    View empty_view;
    ImageView iv_preview;

    public VideoClipViewHolder(View itemView) {
        super(itemView);
        empty_view = itemView.findViewById(R.id.empty_view);
        iv_preview = (ImageView) itemView.findViewById(R.id.iv_preview);
    }
}
