/*
 * Lists courseware files, each row showing a file-type icon and the file name, and forwards row
 * taps as open-file requests. The list is handed to the constructor and stored through setList;
 * binding passes the file name to NoticeDetailFileAdapter.getIconResourceId to choose the icon. A
 * single optional listener receives the tapped position.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonCoursewareModel;
import com.lorbera.user.ui.adapter.NoticeDetailFileAdapter;

import java.util.List;

/**
 * 课件（附件）列表：文件类型图标和文件名，点击打开
 */
public class LessonCoursewareAdapter extends BaseAdapter<LessonCoursewareModel, LessonCoursewareAdapter.ItemViewHolder> {

    private OnItemClickListener mOnItemClickListener;

    public LessonCoursewareAdapter(Context context, List<LessonCoursewareModel> list) {
        super(context);
        setList(list);
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_lesson_courseware, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        String name = getList().get(position).getFile_name();
        holder.tv_name.setText(name);
        // A null file name is replaced with an empty string only for the icon lookup, so the
        // lookup never receives null; the text view still gets the raw name.
        holder.iv_icon.setImageResource(NoticeDetailFileAdapter.getIconResourceId(name == null ? "" : name));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;

        ItemViewHolder(View view) {
            super(view);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is resolved at tap time and skipped while it is NO_POSITION, so the
                    // listener only receives indexes of rows the adapter currently holds.
                    if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onOpenFileClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onOpenFileClick(int position);
    }
}
