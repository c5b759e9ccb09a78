/*
 * Shows up to nine image tiles for a notice being published, plus a trailing add tile while fewer
 * than nine images are held. The image list is kept in its own field through the overridden
 * getList and setList, and every count and position check reads that field. Tapping a tile asks to
 * view it or to add an image, and the delete badge reports its position; the OnItemClickListener
 * makes the actual changes. setList must be called before the adapter is laid out, because
 * getItemCount reads the list size.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.model.NoticeImageModel;

import java.util.List;

public class PublishPictrueAdapter extends BaseAdapter<NoticeImageModel, PublishPictrueAdapter.ImageViewHolder> {
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener onItemClickListener = null;
    /**
     * Backs getList and setList. A position equal to its size is the add tile.
     */
    private List<NoticeImageModel> imageList;

    public PublishPictrueAdapter(Context mContext) {
        super(mContext);
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public List<NoticeImageModel> getList() {
        return imageList;
    }

    @Override
    public void setList(List<NoticeImageModel> list) {
        this.imageList = list;
    }

    @Override
    public PublishPictrueAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_publish_pictrue, parent, false);
        PublishPictrueAdapter.ImageViewHolder viewHolder = new PublishPictrueAdapter.ImageViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // A position equal to the size only exists when fewer than nine images are held. The
        // delete badge is hidden there so the add tile cannot be deleted.
        if (position == imageList.size()) {
            holder.iv_pictrue.setImageResource(R.drawable.msg_publish_add);
            holder.iv_delete.setVisibility(View.GONE);
        } else {
            NoticeImageModel model = imageList.get(position);
            // Local files and remote paths use different loader calls, and only remote ones get a
            // placeholder.
            if(model.isLocal){
                ImageLoaderHelper.displayLocalImage(model.path, holder.iv_pictrue);
            }else {
                ImageLoaderHelper.displayImage(model.path, holder.iv_pictrue, R.drawable.default_square_image);
            }
            holder.iv_delete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // With 3 images the count is 4, with the add tile at position 3. With 8 images it is 9.
        // With 9 or more it is capped at 9 with no add tile, so images beyond the ninth are not
        // shown.
        return imageList.size() >= 9 ? 9 : imageList.size() + 1;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pictrue, iv_delete;

        public ImageViewHolder(View root) {
            super(root);
            iv_pictrue = (ImageView) root.findViewById(R.id.iv_pictrue);
            iv_delete = (ImageView) root.findViewById(R.id.iv_delete);
            iv_pictrue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Applies the same add-tile rule as onBindViewHolder, using the list size at
                    // the moment of the tap.
                    if (position == imageList.size()) {
                        onItemClickListener.onAdd();
                    } else {
                        onItemClickListener.onSeeBig(position);
                    }
                }
            });
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the holder has no adapter position. The listener must
                    // remove the item and notify the adapter itself.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    onItemClickListener.onDelete(getAdapterPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onSeeBig(int position);

        void onDelete(int position);

        void onAdd();
    }
}
