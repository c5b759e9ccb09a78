/*
 * Binds each lesson in the base adapter's list to a selection card showing name, class, latest
 * update, term, grade plus subject, a star rating with its numeric text, and a cover image. Each
 * card's select button reports its row position to one OnItemClickListener set by the host. With
 * no listener set, taps do nothing.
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
import com.lorbera.framework.ui.widgets.CustomRatingBar;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonModel;

public class LessonSelectAdapter extends BaseAdapter<LessonModel, LessonSelectAdapter.ItemViewHolder> {
    private String TAG = LessonSelectAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater;
    /**
     * Null until setOnItemClickListener is called. The click handler checks for null, so the
     * listener may be set before or after rows are bound.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public LessonSelectAdapter(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lesson_select, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Row data comes from the list the base adapter keeps behind getList(), so position
        // indexes that list.
        LessonModel model = getList().get(position);
        holder.tv_name.setText(model.getName());
        holder.tv_clazz_for.setText("适用班级：" + model.getClassName());
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the fixed
        // no-update text instead of a blank line.
        holder.tv_last_update.setText(TextUtils.isEmpty(model.getChapterNew()) ? "暂无更新" : model.getChapterNew());
        holder.tv_term.setText(model.getTermName());
        // Grade name and subject name are joined with no separator between them.
        holder.tv_subject.setText(model.getGradeName() + model.getSubjectName());
        holder.tv_star.setText(model.getGrade());
        // The same grade string feeds the text and the bar. Float.parseFloat throws
        // NumberFormatException on non-numeric text and NullPointerException on null, so
        // getGrade() must hold a number such as "4.5".
        holder.rating_bar.setStar(Float.parseFloat(model.getGrade()));
        ImageLoaderHelper.displayImage(model.getCoverPicture(), holder.iv_cover_picture, R.drawable.default_big_rect_image);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_clazz_for;
        TextView tv_last_update;
        TextView tv_term;
        TextView tv_star;
        CustomRatingBar rating_bar;
        TextView tv_subject;
        ImageView iv_cover_picture;
        TextView tv_select;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_clazz_for = itemView.findViewById(R.id.tv_clazz_for);
            tv_last_update = itemView.findViewById(R.id.tv_last_update);
            tv_term = itemView.findViewById(R.id.tv_term);
            tv_star = itemView.findViewById(R.id.tv_star);
            rating_bar = itemView.findViewById(R.id.rating_bar);
            // Set once when the holder is built. Recycled holders keep this state, so binding
            // never has to reset it.
            rating_bar.setClickable(false);
            tv_subject = itemView.findViewById(R.id.tv_subject);
            iv_cover_picture = itemView.findViewById(R.id.iv_cover_picture);
            tv_select = itemView.findViewById(R.id.tv_select);
            tv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // getLayoutPosition is read at tap time, so the reported index matches
                        // where the row is laid out now, not where it was when the holder was
                        // created.
                        mOnItemClickListener.onSelectClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onSelectClick(int position);
    }
}
