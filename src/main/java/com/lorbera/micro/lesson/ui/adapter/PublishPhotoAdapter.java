/*
 * Backs a photo grid where each row shows one image path from the caller's list, plus an optional
 * "add" tile. When the add tile is enabled, the last list entry is drawn as that tile instead of a
 * photo. Other entries load as network or local images. Taps on a photo, the add tile or a delete
 * icon go to the registered OnItemClickListener with the row's adapter position.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;

import java.util.List;

/**
 * 选择图片的九宫格adapter
 */
public class PublishPhotoAdapter extends BaseAdapter<String, PublishPhotoAdapter.ImageViewHolder> {
    /**
     * Held by reference, not copied; while it is null, getItemCount reports zero rows.
     */
    private List<String> imageList; // 图片的list
    private LayoutInflater mLayoutInflater;

    /**
     * Read only at bind time, so a change through showAddBtn appears once the rows are rebound.
     */
    private boolean mIsShowAddBtn = true; // 是否显示 “添加” 按钮
    private OnItemClickListener mOnItemClickListener = null;

    public PublishPhotoAdapter(Context context, boolean isShowAddBtn) {
        super(context);
        this.mLayoutInflater = LayoutInflater.from(context);
        mIsShowAddBtn = isShowAddBtn;
    }

    @Override
    public void setList(List<String> list) {
        // Swaps the reference without notifying the RecyclerView, so a refresh has to be triggered
        // separately for the grid to change.
        this.imageList = list;
    }

    public void showAddBtn(boolean showAdd) {
        mIsShowAddBtn = showAdd;
    }

    @Override
    public List<String> getList() {
        return this.imageList;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.item_publish_photo_teacher, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        // With the add tile on, the final index shows only the add icon and hides the photo
        // container. For example, with 4 entries, position 3 becomes the add tile and positions 0
        // to 2 show photos. Both branches set both views because holders are reused across
        // positions.
        if (mIsShowAddBtn && position == imageList.size() - 1) {
            holder.iv_photo_add.setVisibility(View.VISIBLE);
            holder.rl_img.setVisibility(View.GONE);
        } else {
            holder.iv_photo_add.setVisibility(View.GONE);
            holder.rl_img.setVisibility(View.VISIBLE);
        }

        String photoPath = imageList.get(position);
        // Paths starting with "http" load from the network with a placeholder. Everything else
        // goes to the local loader.
        if (photoPath.startsWith("http")) {
            ImageLoaderHelper.displayImage(photoPath, holder.iv_photo, R.drawable.ico_defsmall);
        } else {
            ImageLoaderHelper.displayLocalImage(photoPath, holder.iv_photo);
        }

    }

    @Override
    public int getItemCount() {
        return imageList == null ? 0 : imageList.size();
    }

    /**
     * Looks up the four views once per inflated row. Its listeners read the holder's adapter
     * position at click time, so reported positions follow later inserts or removals.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_img;
        ImageView iv_photo;
        ImageView iv_photo_add;
        ImageView iv_delete_pic;

        public ImageViewHolder(View itemView) {
            super(itemView);
            rl_img = (RelativeLayout) itemView.findViewById(R.id.rl_img);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            iv_photo_add = (ImageView) itemView.findViewById(R.id.iv_photo_add);
            iv_delete_pic = (ImageView) itemView.findViewById(R.id.iv_delete_pic);

            rl_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onSeeBigPhotoClick(getAdapterPosition());
                }
            });
            iv_photo_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onAddClick();
                }
            });
            iv_delete_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is returned while the row waits for a layout after a data
                    // change; such taps are dropped instead of passing -1 on.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    mOnItemClickListener.onDeleteClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Positions passed here equal list indices, since this adapter has no header row.
     */
    public interface OnItemClickListener {
        void onSeeBigPhotoClick(int position); // 查看大图

        void onAddClick();

        void onDeleteClick(int position);
    }

}
