/*
 * Lists a notice's attachments from the List<NoticeFileModel> given at construction, showing each
 * file's name, formatted size and an icon picked from its extension. Taps on the row and on its
 * menu image are passed by layout position to an optional OnItemClickListener. PublishFileAdapter
 * also calls the static getIconResourceId, so both lists share the same extension-to-icon mapping.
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
import com.lorbera.user.model.NoticeFileModel;

import java.util.List;

public class NoticeDetailFileAdapter extends RecyclerView.Adapter<NoticeDetailFileAdapter.MyViewHolder> {
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Holds the caller's list object, not a copy, so changes the caller makes appear after the
     * adapter is notified.
     */
    private List<NoticeFileModel> listData;

    public NoticeDetailFileAdapter(Context context, List<NoticeFileModel> list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.listData = list;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_notice_detail_file, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NoticeFileModel file = listData.get(position);
        holder.tv_title.setText(file.getFile_name());
        holder.tv_size.setText(FileUtils.getFileSizeStr(file.getFile_size()));
        holder.iv_icon.setImageResource(getIconResourceId(file.getFile_name()));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return listData == null ? 0 : listData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_size;
        ImageView iv_icon, iv_nemu;

        public MyViewHolder(View root) {
            super(root);
            tv_title = (TextView) root.findViewById(R.id.tv_title);
            tv_size = (TextView) root.findViewById(R.id.tv_size);
            iv_icon = (ImageView) root.findViewById(R.id.iv_icon);
            iv_nemu = (ImageView) root.findViewById(R.id.iv_nemu);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onOpenFileClick(getLayoutPosition());
                }
            });
            iv_nemu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onMenuClick(getLayoutPosition());
                }
            });
        }
    }

    /**
     * Maps a file name to a drawable by the text after its last dot, ignoring case, so "Notes.TXT"
     * gives "txt" and file_type_txt. A name without a dot is matched whole: "Makefile" becomes
     * "makefile" and gets file_type_null, like any unlisted extension. The initial -1 is always
     * overwritten because the switch has a default branch. A null name throws at lastIndexOf.
     */
    public static int getIconResourceId(String fileName) {
        int icon=-1;
        int index = fileName.lastIndexOf(".");
        String suffix = fileName.substring(index + 1).toLowerCase();
        switch (suffix) {
            case "doc":
            case "docx":
                icon = R.drawable.file_type_word;
                break;
            case "ppt":
            case "pptx":
                icon = R.drawable.file_type_ppt;
                break;
            case "xls":
            case "xlsx":
                icon = R.drawable.file_type_excel;
                break;
            case "pdf":
                icon = R.drawable.file_type_pdf;
                break;
            case "txt":
                icon = R.drawable.file_type_txt;
                break;
            default:
                icon = R.drawable.file_type_null;
                break;
        }
        return icon;
    }

    /**
     * 定义点击接口类
     */
    public interface OnItemClickListener {
        /**
         * Called with the layout position of a tapped row, and only when a listener is set.
         */
        void onOpenFileClick(int position);

        /**
         * Called with the layout position of a tapped menu image, and only when a listener is set.
         */
        void onMenuClick(int position);
    }
}
