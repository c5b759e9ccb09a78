/*
 * Shows a list of image paths, one ImageView per item, each loaded through ImageLoaderHelper. Taps
 * are reported to an OnItemClickListener by the item's position at the moment of the tap. setList
 * stores only the reference, and getItemCount treats a missing list as empty.
 */
package com.lorbera.schoollife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.schoollife.R;

import java.util.List;

/**
 * @类描述: 图片列表适配器
 */

public class PhotoAdapter extends BaseAdapter<String, PhotoAdapter.ImageViewHolder> {

    private List<String> imageList;
    private LayoutInflater mLayoutInflater;

    private OnItemClickListener mOnItemClickListener = null;

    public PhotoAdapter(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public void setList(List<String> pathList) {
        // Does not notify; the caller must refresh the adapter after calling this.
        this.imageList = pathList;
    }

    public List<String> getList() {

        return imageList;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_photo, parent, false);
        ImageViewHolder imageViewHolder = new ImageViewHolder(view);
        return imageViewHolder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        ImageLoaderHelper.displayImage(imageList.get(position), holder.iv_photo, 0);
    }

    @Override
    public int getItemCount() {

        // Until setList is called the list is null, and the adapter then shows zero items.
        return imageList == null ? 0 : imageList.size();
    }


    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo;


        public ImageViewHolder(View itemView) {
            super(itemView);
            iv_photo = itemView.findViewById(R.id.iv_photo);
            // The listener is attached once per holder. getAdapterPosition is read when the tap
            // happens, so a recycled holder reports its current position. setmOnItemClickListener
            // must be called before the user can tap.
            iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int pos);

    }


}
