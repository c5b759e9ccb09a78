/*
 * Lists a user's lesson notes, each showing the lesson title, chapter name, note text, an optional
 * lesson time and an expand or collapse label for long notes. Rows come from the inherited
 * BaseAdapter list and are bound in onBindViewHolder. Collapsed or expanded state is read from
 * each note model's isExpand flag on every bind, not kept in the view. Each holder sends delete,
 * play and row taps, by position, to one optional OnItemClickListener.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonNoteModel;

/**
 * 笔记
 */
public class LessonsNoteAdapter extends BaseAdapter<LessonNoteModel, LessonsNoteAdapter.ItemViewHolder> {

    private String TAG = "LessonsNoteAdapter";

    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;

    public LessonsNoteAdapter(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener on) {
        mOnItemClickListener = on;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lesson_note, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        LessonNoteModel lessonNoteModel = getList().get(position);
        // A null title or chapter name shows "无" rather than leaving a recycled row's old text.
        holder.lesson_name.setText(lessonNoteModel.getTitle() == null ? "无" : lessonNoteModel.getTitle());
        holder.tv_chapter_name.setText(lessonNoteModel.getChapterName() != null ? lessonNoteModel.getChapterName() : "无");

        String content = lessonNoteModel.getContent();

        holder.tv_note_content.setText(content == null ? "" : content);

        // Only notes of at least EXPAND_THRESHOLD characters get the toggle. A collapsed long note
        // is clipped to 2 lines, and an expanded one is allowed 999. Short notes also reset to 999
        // lines, because a recycled holder may still carry the 2-line limit from a collapsed note.
        if (showExpandTxt(content)) {
            holder.tv_expand.setVisibility(View.VISIBLE);
            // The label and line limit follow the model's isExpand on each bind. Whatever changes
            // that flag must rebind the row for the change to appear.
            String valEx = lessonNoteModel.isExpand() ? "收起" : "展开";
            holder.tv_expand.setText(valEx);
            if (lessonNoteModel.isExpand()) {
                holder.tv_note_content.setMaxLines(999);
            } else {
                holder.tv_note_content.setMaxLines(2);
            }
        } else {
            holder.tv_expand.setVisibility(View.GONE);
            holder.tv_note_content.setMaxLines(999);
        }

        // The time text comes from LessonsDirAdapter.getTimeStr. An empty result removes
        // lesson_time from the layout with GONE, while a non-empty one makes it visible again for
        // recycled rows.
        String timeStr = LessonsDirAdapter.getTimeStr(lessonNoteModel.getTime());
        if (TextUtils.isEmpty(timeStr)) {
            holder.lesson_time.setVisibility(View.GONE);
        } else {
            holder.lesson_time.setVisibility(View.VISIBLE);
            holder.lesson_time.setText(timeStr);
        }


    }

    /**
     * Measured in String.length units, so a note of exactly 50 characters already counts as long.
     */
    static final int EXPAND_THRESHOLD = 50;

    /**
     * Null text returns false. For example, a 49-character note returns false and a 50-character
     * one returns true.
     */
    public static boolean showExpandTxt(String txt) {
        if (txt != null && txt.length() >= (EXPAND_THRESHOLD)) {
            return true;
        }
        return false;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView lesson_name, lesson_time, tv_note_content, tv_expand, tv_chapter_name;
        ImageView iv_note_play, iv_delete;

        public ItemViewHolder(View view) {
            super(view);
            iv_note_play = (ImageView) view.findViewById(R.id.iv_note_play);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);

            lesson_name = (TextView) view.findViewById(R.id.lesson_name);
            lesson_time = (TextView) view.findViewById(R.id.lesson_time);

            tv_note_content = (TextView) view.findViewById(R.id.tv_note_content);
            tv_expand = (TextView) view.findViewById(R.id.tv_expand);
            tv_chapter_name = (TextView) view.findViewById(R.id.tv_chapter_name);

            // Each of the three click targets checks the listener for null at click time and
            // passes getLayoutPosition, so the index matches the current list order.
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onDeleteClick(getLayoutPosition());
                }
            });
            iv_note_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onVideoClick(getLayoutPosition());
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                }
            });

        }
    }

    /**
     * All three callbacks receive the adapter position of the row whose delete icon, play icon or
     * body was tapped.
     */
    public interface OnItemClickListener {
        public void onDeleteClick(int position);

        public void onItemClick(int position);

        public void onVideoClick(int position);
    }

}
