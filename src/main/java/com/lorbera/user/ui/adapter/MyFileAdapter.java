/*
 * Shows a list of FileModel rows, each with an icon chosen from the model's type code and
 * file-name extension, plus its name, update date, size, active time and a check mark that follows
 * its selected flag. Rows are inflated from item_my_file and bound from the inherited getList().
 * Taps on a row and on its check image are forwarded by adapter position to the
 * OnItemClickListener given to setmOnItemClickListener. Both click handlers call that listener
 * without a null check, so it has to be set before any row can be tapped.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.model.FileModel;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;

public class MyFileAdapter extends BaseAdapter<FileModel, MyFileAdapter.ImageViewHolder> {
    /**
     * Receives row and check-mark taps; it stays null until setmOnItemClickListener is called.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public MyFileAdapter(Context context) {
        super(context);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_my_file, viewGroup, false);
        ImageViewHolder viewHolder = new ImageViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        FileModel model = getList().get(position);
        // The extension is the text after the last dot, lowercased, so "Plan.v2.DOCX" gives
        // "docx". A name with no dot makes lastIndexOf return -1, so the whole name is used:
        // "README" becomes "readme" and falls to the fallback icon.
        String type2 = model.getName().substring(model.getName().lastIndexOf(".") + 1).toLowerCase();
        // Type "1" loads the file path as an image with default_square_image as placeholder, and
        // type "2" picks a document icon by extension. Types "3" and "4" use fixed icons, and any
        // other type only checks for "rar". Every branch sets an image, so a recycled holder never
        // keeps the previous row's icon.
        if (model.getType().equals("1")) {
            ImageLoaderHelper.displayImage(model.getFilePath(), holder.iv_type_img, R.drawable.default_square_image);
        } else if (model.getType().equals("2")) {
            if (type2.equals("doc") || type2.equals("docx")) {
                holder.iv_type_img.setImageResource(R.drawable.ic_word);
            } else if (type2.equals("ppt") || type2.equals("pptx")) {
                holder.iv_type_img.setImageResource(R.drawable.ic_ppt);
            } else if (type2.equals("pdf")) {
                holder.iv_type_img.setImageResource(R.drawable.ic_pdf);
            } else if (type2.equals("xls") || type2.equals("xlsx")) {
                holder.iv_type_img.setImageResource(R.drawable.ic_exsl);
            } else if (type2.equals("txt")) {
                holder.iv_type_img.setImageResource(R.drawable.ic_txt1);
            } else {
                holder.iv_type_img.setImageResource(R.drawable.ic_weizhi);
            }
        } else if (model.getType().equals("3")) {
            holder.iv_type_img.setImageResource(R.drawable.ic_vido);
        } else if (model.getType().equals("4")) {
            holder.iv_type_img.setImageResource(R.drawable.ic_mp3);
        } else {
            if (type2.equals("rar")) {
                holder.iv_type_img.setImageResource(R.drawable.ic_rar);
            } else {
                holder.iv_type_img.setImageResource(R.drawable.ic_weizhi);
            }
        }
        holder.tv_file_title.setText(model.getName());
        holder.tv_file_time.setText(model.getUpdateDate());
        holder.tv_file_size.setText(model.getSize());
        holder.tv_activeTime.setText(model.getActiveTime());
        // Both states are set explicitly because holders are reused for different rows.
        if (model.isSelected()) {
            holder.iv_checkImg.setImageResource(R.drawable.ic_xuanze_sel);
        } else {
            holder.iv_checkImg.setImageResource(R.drawable.ic_xuanze);
        }
    }


    /**
     * Looks up the row's views once and wires both click listeners, so binding only has to fill in
     * values.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_type_img, iv_checkImg;
        private TextView tv_file_title, tv_file_time, tv_file_size, tv_activeTime;

        public ImageViewHolder(View itemView) {
            super(itemView);
            iv_type_img = (ImageView) itemView.findViewById(R.id.iv_type_img);
            tv_file_title = (TextView) itemView.findViewById(R.id.tv_file_title);
            tv_file_time = (TextView) itemView.findViewById(R.id.tv_file_time);
            tv_file_size = (TextView) itemView.findViewById(R.id.tv_file_size);
            tv_activeTime = (TextView) itemView.findViewById(R.id.tv_activeTime);
            iv_checkImg = (ImageView) itemView.findViewById(R.id.iv_checkImg);
            iv_checkImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position the adapter currently assigns to this holder, which can
                    // differ from the position it was bound at.
                    mOnItemClickListener.onCheckClick(getAdapterPosition());
                }
            });
            //添加点击事件监听
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * 定义点击接口类
     */
    public interface OnItemClickListener {
        /**
         * Called with the adapter position of a tapped row.
         */
        void onItemClick(int position);

        /**
         * Called with the adapter position of a tapped check image. The adapter does not toggle
         * isSelected itself, so the listener must update the model and rebind the row to change
         * the mark.
         */
        void onCheckClick(int position);
    }
}
