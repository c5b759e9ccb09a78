/*
 * Binds LessonModel entries from the base adapter's list into item_lesson rows. Each row shows the
 * name, class, latest chapter, term, grade and subject, a star rating, a cover image, an online or
 * offline style and a new-content badge. A constructor flag hides the operation bar when the list
 * is built for a lecturer's detail page. Taps on the row, the badge and the more icon go to an
 * optional OnItemClickListener by layout position.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.ui.widgets.CustomRatingBar;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonModel;

public class LessonAdapter extends BaseAdapter<LessonModel, LessonAdapter.ItemViewHolder> {

    private String TAG = "LessonsHomeAdapter";

    private OnItemClickListener mOnItemClickListener = null;

    private LayoutInflater mLayoutInflater;
    /**
     * Stays false with the one-argument constructor, so the operation bar is shown by default.
     */
    private boolean isFromLecturerDetail;

    public LessonAdapter(Context mContext) {
        super(mContext);
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    public LessonAdapter(Context mContext, boolean isFromLecturerDetail) {
        super(mContext);
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.isFromLecturerDetail = isFromLecturerDetail;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lesson, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        LessonModel lessonModel = getList().get(position);
        holder.tv_name.setText(lessonModel.getName());
        holder.tv_clazz_for.setText("适用班级：" + lessonModel.getClassName());
        // TextUtils.isEmpty covers both null and "", so either case shows the "no updates yet"
        // placeholder.
        holder.tv_last_update.setText(TextUtils.isEmpty(lessonModel.getChapterNew()) ? "暂无更新" : lessonModel.getChapterNew());

        holder.tv_term.setText(lessonModel.getTermName());
        holder.tv_grade.setText(lessonModel.getGradeName() + lessonModel.getSubjectName());
        holder.tv_subject.setText(lessonModel.getSubjectName());

        // The same grade string feeds both the text and the rating bar. It must therefore be a
        // parseable number, for example "4.5" shows 4.5 stars; a null or non-numeric value makes
        // Float.parseFloat throw.
        holder.tv_star.setText(lessonModel.getGrade());
        holder.rating_bar.setStar(Float.parseFloat(lessonModel.getGrade()));

        /*木有封面*/
        ImageLoaderHelper.displayImage(lessonModel.getCoverPicture(), holder.iv_cover_picture, R.drawable.default_big_rect_image);

        // Both branches set visibility explicitly, because recycled holders would otherwise keep
        // the other mode's state.
        if (isFromLecturerDetail) {
            holder.rl_operation.setVisibility(View.GONE);
        } else {
            holder.rl_operation.setVisibility(View.VISIBLE);
        }

        /*是否上架  1：上架*/
        // A null flag gets the default (online) style, so a recycled holder is always reset.
        Integer ifOnline = lessonModel.getIfOnline() == null ? Integer.valueOf(1) : Integer.valueOf(lessonModel.getIfOnline());
        if (ifOnline != null) {
            // A flag of 1 gives normal colours and background. Any other value, such as 0, greys
            // out all four texts, shows the delisted icon and overlay, and swaps in the sold-out
            // background.
            if (ifOnline == 1) {
                holder.iv_xiajia.setVisibility(View.GONE);
                holder.view_soltout.setVisibility(View.GONE);
                holder.tv_name.setTextColor(Color.parseColor("#333333"));
                holder.tv_clazz_for.setTextColor(Color.parseColor("#666666"));
                holder.tv_last_update.setTextColor(Color.parseColor("#41B3F9"));
                holder.tv_update.setTextColor(Color.parseColor("#666666"));
                holder.ll_item_bg.setBackgroundResource(R.drawable.ic_listbg_low);
            } else {
                holder.iv_xiajia.setVisibility(View.VISIBLE);
                holder.view_soltout.setVisibility(View.VISIBLE);
                holder.tv_name.setTextColor(Color.parseColor("#999999"));
                holder.tv_clazz_for.setTextColor(Color.parseColor("#999999"));
                holder.tv_last_update.setTextColor(Color.parseColor("#999999"));
                holder.tv_update.setTextColor(Color.parseColor("#999999"));
                holder.ll_item_bg.setBackgroundResource(R.drawable.iclistbg_soltout);
            }
        }

        /*是否有新内容  1：有新内容*/
        Integer ifAddContent = lessonModel.getIfAddContent() == null ? null : Integer.valueOf(lessonModel.getIfAddContent());
        // A null flag or any value other than 1 hides the badge. Setting GONE explicitly clears
        // the badge left over from a recycled row.
        if (ifAddContent != null && ifAddContent == 1) {
            holder.tv_add.setVisibility(View.VISIBLE);
        } else {
            holder.tv_add.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each row view once and wires three tap handlers. Each handler checks
     * mOnItemClickListener for null and reports getLayoutPosition at the time of the tap.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_clazz_for, tv_last_update;
        TextView tv_term, tv_star;
        CustomRatingBar rating_bar;
        TextView tv_subject, tv_grade;
        ImageView iv_cover_picture;
        RelativeLayout rl_operation;//操作栏
        ImageView iv_xiajia;//是否上架
        TextView tv_add;//是否有新内容
        ImageView iv_more;//更多按钮；
        View view_soltout;//是否下架的背景色
        TextView tv_update;//最近更新；
        LinearLayout ll_item_bg;//item背景

        public ItemViewHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_clazz_for = (TextView) itemView.findViewById(R.id.tv_clazz_for);
            tv_last_update = (TextView) itemView.findViewById(R.id.tv_last_update);

            tv_term = (TextView) itemView.findViewById(R.id.tv_term);
            tv_star = (TextView) itemView.findViewById(R.id.tv_star);
            rating_bar = (CustomRatingBar) itemView.findViewById(R.id.rating_bar);
            rating_bar.setClickable(false);/*不可点击*/

            tv_subject = (TextView) itemView.findViewById(R.id.tv_subject);
            tv_grade = (TextView) itemView.findViewById(R.id.tv_grade);

            iv_cover_picture = (ImageView) itemView.findViewById(R.id.iv_cover_picture);
            rl_operation = (RelativeLayout) itemView.findViewById(R.id.rl_operation);
            iv_xiajia = (ImageView) itemView.findViewById(R.id.iv_xiajia);
            tv_add = (TextView) itemView.findViewById(R.id.tv_add);
            iv_more = (ImageView) itemView.findViewById(R.id.iv_more);
            view_soltout = itemView.findViewById(R.id.view_soltout);
            tv_update = itemView.findViewById(R.id.tv_update);
            ll_item_bg = itemView.findViewById(R.id.ll_item_bg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onAddClick(getLayoutPosition());
                    }
                }
            });
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The icon view is passed along so the listener can anchor its menu to it.
                        mOnItemClickListener.onMoreClick(getLayoutPosition(), iv_more);
                    }
                }
            });
        }
    }

    /**
     * onCreateClick is part of the contract, but no handler in this adapter calls it.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onAddClick(int position);

        void onMoreClick(int position, View v);

        void onCreateClick(View v);
    }
}
