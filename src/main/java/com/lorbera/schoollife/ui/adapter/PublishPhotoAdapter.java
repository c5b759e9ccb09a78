/*
 * Shows the images attached to a post being written. Paths containing "http" load from the
 * network, and all other paths load as local files. When the add button is enabled, the last list
 * entry is drawn as the add tile instead of an image. Taps on an image, the add tile or a delete
 * icon go to OnItemClickListener with the position read at tap time. The add and delete flags are
 * fixed when the adapter is constructed.
 */
package com.lorbera.schoollife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.schoollife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述: 发布图片列表适配器
 */

public class PublishPhotoAdapter extends BaseAdapter<String, PublishPhotoAdapter.ImageViewHolder> {

    /**
     * When mIsShowAddBtn is true, the last entry stands for the add tile. Its string is still
     * passed to the image loader, so it must be a non-null string.
     */
    private ArrayList<String> imageList;
    private LayoutInflater mLayoutInflater;
    private boolean mIsShowAddBtn = true;// 是否需要显示 添加图片的按钮
    private boolean isShowDelect = true;// 是否需要显示 删除图片的按钮

    private OnItemClickListener mOnItemClickListener = null;

    public PublishPhotoAdapter(Context context, boolean isShowAddBtn, boolean isShowDelect) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
        this.mIsShowAddBtn = isShowAddBtn;
        this.isShowDelect = isShowDelect;
    }

    /**
     * Stores the reference without notifying; the caller must refresh the adapter.
     */
    public void setList(ArrayList<String> pathList) {
        this.imageList = pathList;
    }

    public List<String> getList() {
        return imageList;
    }


    /**
     * @param listener 设置 gridRecyclerView 的点击事件
     */
    public void setClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_publish_photo, parent, false);
        ImageViewHolder imageViewHolder = new ImageViewHolder(view);
        return imageViewHolder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The delete icon is hidden only when the flag is false; otherwise it keeps the visibility
        // set in its layout.
        if (!isShowDelect) {
            holder.iv_delete_pic.setVisibility(View.GONE);
        }
        // 根据是否 显示 添加图片按钮属性,而 进行显示
        if (mIsShowAddBtn && position == imageList.size() - 1) {
            holder.iv_photo_add.setVisibility(View.VISIBLE);
            holder.rl_img.setVisibility(View.GONE);
        } else {
            holder.iv_photo_add.setVisibility(View.GONE);
            holder.rl_img.setVisibility(View.VISIBLE);
            // Forces each image tile to an 80dp square whenever it is shown.
            holder.rl_img.getLayoutParams().width = DensityUtil.dip2px(mContext, 80);
            holder.rl_img.getLayoutParams().height = DensityUtil.dip2px(mContext, 80);
        }


        String path = imageList.get(position);

        // A path counts as remote if it contains "http" anywhere, which also matches https URLs.
        if (path.contains("http")) {// 网络资源
            ImageLoaderHelper.displayImage(path, holder.iv_photo, R.drawable.ico_defsmall);
        } else {// 本地资源
            ImageLoaderHelper.displayLocalImage(path, holder.iv_photo);
        }
    }

    @Override
    public int getItemCount() {

        return imageList == null ? 0 : imageList.size();
    }


    class ImageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_img;
        ImageView iv_photo;
        ImageView iv_photo_add;
        ImageView iv_one_play;
        ImageView iv_delete_pic;

        public ImageViewHolder(View itemView) {
            super(itemView);
            rl_img = itemView.findViewById(R.id.rl_img);
            iv_photo = itemView.findViewById(R.id.iv_photo);
            iv_photo_add = itemView.findViewById(R.id.iv_photo_add);
            iv_delete_pic = itemView.findViewById(R.id.iv_delete_pic);
            iv_one_play = itemView.findViewById(R.id.iv_one_play);


            // Every handler is attached once per holder and calls the listener directly, so
            // setClickListener must be called before the user can tap.
            rl_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time and indexes imageList.
                    mOnItemClickListener.onSeeBigPhotoClick(getAdapterPosition());
                }
            });

            iv_photo_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onAddClick();
                }
            });
            iv_delete_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onDeleteClick(getAdapterPosition());
                }
            });


        }
    }


    /**
     * Positions passed to these callbacks are indexes into imageList. When the add button is
     * enabled, the add tile's own entry is included in that count.
     */
    public interface OnItemClickListener {
        // 点击大图
        void onSeeBigPhotoClick(int pos);

        //删除图片
        void onDeleteClick(int pos);

        // 添加图片
        void onAddClick();
    }


}
