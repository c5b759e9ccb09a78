/*
 * Shows a grid of image URLs, one ImageView per string in the base adapter's list, and reports the
 * tapped position through onSeeBigPhotoClick. Each bind hands the URL to ImageLoaderHelper
 * together with a default drawable.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;

/**
 * 问题、回答、点评里的图片（九宫格），点击看大图
 */
public class QuestionPhotoAdapter extends BaseAdapter<String, QuestionPhotoAdapter.ImageViewHolder> {

    private OnItemClickListener mOnItemClickListener;

    public QuestionPhotoAdapter(Context context) {
        super(context);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_question_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The list holds plain URL strings, so the position indexes straight into it with no model
        // object in between.
        ImageLoaderHelper.displayImage(getList().get(position), holder.iv_photo, R.drawable.ico_defsmall);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo;

        ImageViewHolder(View itemView) {
            super(itemView);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tap handling uses the current adapter position rather than the one at bind
                    // time, and drops taps when there is no position or no listener.
                    if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onSeeBigPhotoClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onSeeBigPhotoClick(int position);
    }
}
