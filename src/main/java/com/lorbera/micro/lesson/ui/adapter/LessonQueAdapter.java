/*
 * Binds course question-and-answer rows from the framework BaseAdapter's list. Each row shows the
 * asker's avatar, name and time, the question text, its chapter, the number of people who
 * answered, whether the discussion is closed and whether a teacher has reviewed it. Open
 * discussions are shown in green and closed ones in grey. An unreviewed question gets a green
 * review action that calls onDianPingClick, while a reviewed one shows grey text with no action. A
 * tap anywhere else on the row calls onItemClick with the position read at tap time.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonQuestionModel;

/**
 * @功能描述 : 课程问答适配器
 */
public class LessonQueAdapter extends BaseAdapter<LessonQuestionModel, LessonQueAdapter.ItemViewHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * onItemClick handles taps on the row itself. onDianPingClick handles the review action, which
     * appears only on unreviewed questions.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onDianPingClick(int position);
    }

    /**
     * Null until set, and every tap checks it, so taps made before setOnItemClickListener are
     * ignored.
     */
    private LessonQueAdapter.OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(LessonQueAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    public LessonQueAdapter(Context context) {
        super(context);
        // The inflater is created once from the constructor's context and reused for every row.
        mLayoutInflater = LayoutInflater.from(context);
    }
    @Override
    public LessonQueAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lesson_que, parent, false);
        return new LessonQueAdapter.ItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final LessonQueAdapter.ItemViewHolder holder,final int position) {
        LessonQuestionModel model=getList().get(position);
        ImageLoaderHelper.displayImage(model.getStudentImage(),holder.iv_user_head,R.drawable.default_user_head);
        holder.tv_name.setText(model.getStudentName());
        holder.tv_time.setText(model.getCreatedOn());
        holder.tv_content.setText(model.getText());
        holder.tv_subject_name.setText(model.getChapterName());
        // Example: an answer count of 5 shows as 5人回答, meaning 5 people answered. %s accepts any
        // type and prints null for a null count.
        holder.tv_question_num.setText(String.format("%s人回答",model.getAnswerPeopleNumber()));
        // Only the exact string "1" means closed, and any other value shows an open discussion. A
        // null value throws NullPointerException, so the model must always carry this field.
        boolean if_close=model.getIf_close().equals("1")?true:false;
        if(if_close){
            holder.tv_status.setText("讨论已关闭");
            // mContext is not declared here, so it comes from BaseAdapter. Both branches set the
            // text and the colour, because a holder may be reused for rows in the other state.
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.lesson_question_grey));
        }else{
            holder.tv_status.setText("讨论中");
            holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.lesson_question_green));
        }
        // Same rule as above: "1" means a teacher has reviewed the question, and a null value
        // throws.
        boolean if_remarkOn=model.getIf_remarkOn().equals("1")?true:false;
        if(if_remarkOn){
            holder.tv_teacher_status.setText("教师已点评");
            // A recycled "去点评" row leaves its colour and listener behind, so both are reset.
            holder.tv_teacher_status.setTextColor(mContext.getResources().getColor(R.color.lesson_question_grey));
            holder.tv_teacher_status.setOnClickListener(null);
        }else{
            holder.tv_teacher_status.setText("去点评");
            holder.tv_teacher_status.setTextColor(mContext.getResources().getColor(R.color.lesson_question_green));
            // A new listener is created on every bind and keeps the position as it was at bind
            // time. The row click, by contrast, reads getLayoutPosition when tapped.
            holder.tv_teacher_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onDianPingClick(position);
                    }
                }
            });
        }
    }

    /**
     * Looks up every row view once per inflated layout.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_user_head;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        TextView tv_subject_name;
        TextView tv_question_num;
        TextView tv_status;
        TextView tv_teacher_status;

        private LinearLayout ll_ranking;
        private ImageView iv_jin,iv_yin,iv_tong;
        private TextView tv_jin,tv_yin,tv_tong;

        public ItemViewHolder(View view) {
            super(view);

            iv_user_head = (ImageView)view.findViewById(R.id.iv_user_head);
            tv_name=(TextView)view.findViewById(R.id.tv_name);
            tv_time=(TextView)view.findViewById(R.id.tv_time);
            tv_content=(TextView)view.findViewById(R.id.tv_content);
            tv_subject_name=(TextView)view.findViewById(R.id.tv_subject_name);
            tv_question_num=(TextView)view.findViewById(R.id.tv_question_num);
            tv_status=(TextView)view.findViewById(R.id.tv_status);
            tv_teacher_status=(TextView)view.findViewById(R.id.tv_teacher_status);
            ll_ranking = (LinearLayout) view.findViewById(R.id.ll_ranking);
            iv_jin = (ImageView) view.findViewById(R.id.iv_jin);
            iv_yin = (ImageView) view.findViewById(R.id.iv_yin);
            iv_tong = (ImageView) view.findViewById(R.id.iv_tong);
            tv_jin = (TextView) view.findViewById(R.id.tv_jin);
            tv_yin = (TextView) view.findViewById(R.id.tv_yin);
            tv_tong = (TextView) view.findViewById(R.id.tv_tong);

            // The row listener is attached once per holder, so it stays valid across rebinds. A
            // tap on the review text goes to that view's own listener rather than to this one.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }
}
