/*
 * Shows the files chosen for a notice being published, from a NoticeFileForPublishModel list held
 * by reference. Each row has a name, a formatted size and an icon from
 * NoticeDetailFileAdapter.getIconResourceId. Row taps go to an optional OnItemClickListener. The
 * delete image removes its entry from the list itself and refreshes all rows, so the caller's list
 * shrinks as well.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.FileUtils;
import com.lorbera.user.R;
import com.lorbera.user.model.NoticeFileForPublishModel;

import java.util.List;

public class PublishFileAdapter extends RecyclerView.Adapter<PublishFileAdapter.MyViewHolder> {
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * The same object the caller passed in, so removals in the delete handler change the caller's
     * list.
     */
    private List<NoticeFileForPublishModel> listData;

    public PublishFileAdapter(Context context, List<NoticeFileForPublishModel> list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.listData = list;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_publish_file, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NoticeFileForPublishModel file = listData.get(position);
        holder.tv_title.setText(file.getFileName());
        holder.tv_size.setText(FileUtils.getFileSizeStr(file.getFileSize()));
        holder.iv_icon.setImageResource(NoticeDetailFileAdapter.getIconResourceId(file.getFileName()));
    }

    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_size;
        ImageView iv_icon, iv_delete;

        public MyViewHolder(View root) {
            super(root);
            tv_title = (TextView) root.findViewById(R.id.tv_title);
            tv_size = (TextView) root.findViewById(R.id.tv_size);
            iv_icon = (ImageView) root.findViewById(R.id.iv_icon);
            iv_delete = (ImageView) root.findViewById(R.id.iv_delete);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                }
            });
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the holder is not bound to a current item, for
                    // example while it is being removed. Calling remove with it (-1) would throw.
                    if (position == RecyclerView.NO_POSITION) return;
                    listData.remove(position);
                    // A full refresh rebinds every row, so the rows after the removed one show
                    // their new positions.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 定义点击接口类
     */
    public interface OnItemClickListener {
        /**
         * Called with the layout position of a tapped row. Deletions are not reported through this
         * interface.
         */
        void onItemClick(int position);
    }
}
