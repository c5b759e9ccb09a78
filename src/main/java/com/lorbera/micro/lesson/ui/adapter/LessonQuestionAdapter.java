/*
 * Binds course question-and-answer rows showing the asker, time, text, chapter, answer count, open
 * or closed state and teacher-review state, plus a ranking strip with up to three students. The
 * strip is shown only when the model's dynamic remark object holds a non-empty rank list. Each
 * entry ranked 1, 2 or 3 fills the matching slot with a name and an avatar loaded through
 * Universal Image Loader. Because holders are recycled, every bind first resets each slot's text,
 * pending image task and picture, and only then fills the slots. Row taps call onItemClick with
 * the tap-time position, and the review action calls onDianPingClick.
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
import com.lorbera.micro.lesson.model.RankStudentVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @功能描述 : 课程问答适配器
 */
public class LessonQuestionAdapter extends BaseAdapter<LessonQuestionModel, LessonQuestionAdapter.ItemViewHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * onItemClick handles row taps. onDianPingClick handles the review action, which is shown only
     * while a question is unreviewed.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onDianPingClick(int position);
    }

    /**
     * Null until set, and every tap checks it, so taps made before setOnItemClickListener are
     * ignored.
     */
    private LessonQuestionAdapter.OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(LessonQuestionAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public LessonQuestionAdapter(Context context) {
        super(context);
        // The inflater is created once from the constructor's context and reused for every row.
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lesson_question, parent, false);
        return new ItemViewHolder(view);
    }



    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        LessonQuestionModel model=getList().get(position);
        ImageLoaderHelper.displayImage(model.getStudentImage(),holder.iv_user_head,R.drawable.default_user_head);
        holder.tv_name.setText(model.getStudentName());
        holder.tv_time.setText(model.getCreatedOn());
        holder.tv_content.setText(model.getText());
        holder.tv_subject_name.setText(model.getChapterName());
        // Example: an answer count of 5 shows as 5人回答, meaning 5 people answered. A null count
        // prints as null.
        holder.tv_question_num.setText(String.format("%s人回答",model.getAnswerPeopleNumber()));
        // Only the exact string "1" means closed. A null value throws NullPointerException, so the
        // model must always carry this field.
        boolean if_close=model.getIf_close().equals("1")?true:false;
        if(if_close){
            holder.tv_status.setText("讨论已关闭");
            // mContext comes from BaseAdapter, since it is not declared here. Both branches set
            // the colour because holders move between open and closed rows.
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
            holder.tv_teacher_status.setTextColor(mContext.getResources().getColor(R.color.lesson_question_grey));
            // This holder may have shown an unreviewed row before, so its old listener is dropped.
            // setOnClickListener marks a view clickable even when given null, which is why
            // clickable is turned off on the next line.
            holder.tv_teacher_status.setOnClickListener(null);
            holder.tv_teacher_status.setClickable(false);
        }else{
            holder.tv_teacher_status.setText("去点评");
            holder.tv_teacher_status.setTextColor(mContext.getResources().getColor(R.color.lesson_question_green));
            // Setting a listener makes the text clickable again after a reviewed row turned that
            // off. The listener keeps the position as it was at bind time.
            holder.tv_teacher_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onDianPingClick(position);
                    }
                }
            });
        }

        // 排行信息
        if(model.getDynamicRemarkOnVO()!=null
                && model.getDynamicRemarkOnVO().getRankStudent()!=null
                && model.getDynamicRemarkOnVO().getRankStudent().size()>0){
            // The strip is shown only when all three checks pass. A null at any step, or an empty
            // list, hides it in the else branch.
            holder.ll_ranking.setVisibility(View.VISIBLE);
            List<RankStudentVO> rankStudentList=model.getDynamicRemarkOnVO().getRankStudent();
            // Reset before filling, because a recycled holder still shows the previous row's names
            // and a slot with no matching rank must end up blank.
            holder.tv_jin.setText("");
            holder.tv_yin.setText("");
            holder.tv_tong.setText("");
            // Cancelling pending loads stops an image still downloading for the previous row from
            // landing in this row's slot after the holder is reused.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_jin);
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_yin);
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_tong);
            holder.iv_jin.setImageResource(R.drawable.ic_ranking_avatar_default);
            holder.iv_yin.setImageResource(R.drawable.ic_ranking_avatar_default);
            holder.iv_tong.setImageResource(R.drawable.ic_ranking_avatar_default);
            // Example: entries [rank 2 student A, rank 1 student B] put A in the second slot and B
            // in the first, and leave the third blank with the default avatar. Ranks outside 1 to
            // 3 leave both targets null and are skipped. A repeated rank overwrites the slot
            // filled by the earlier entry.
            for(RankStudentVO rankStudentVO:rankStudentList){
                ImageView iv_ranking_ico=null;
                TextView tv_ranking_name=null;
                if(rankStudentVO.getRank()==1){
                    tv_ranking_name=holder.tv_jin;
                    iv_ranking_ico=holder.iv_jin;
                }else if(rankStudentVO.getRank()==2){
                    tv_ranking_name=holder.tv_yin;
                    iv_ranking_ico=holder.iv_yin;
                }else if(rankStudentVO.getRank()==3){
                    tv_ranking_name=holder.tv_tong;
                    iv_ranking_ico=holder.iv_tong;
                }

                if(tv_ranking_name!=null){
                    tv_ranking_name.setText(rankStudentVO.getStudentName());
                }

                if(iv_ranking_ico!=null){
                    // Options are built anew for each entry. The default avatar shows while
                    // loading, for an empty URI and on failure, and results are cached in memory
                    // and on disk.
                    ImageLoader.getInstance().displayImage(
                            rankStudentVO.getStudentImage(), iv_ranking_ico, new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .showImageForEmptyUri(R.drawable.ic_ranking_avatar_default)
                                    .showImageOnFail(R.drawable.ic_ranking_avatar_default)
                                    .showImageOnLoading(R.drawable.ic_ranking_avatar_default)
                                    .build());
                }
            }
        }else{
            // Hidden slots keep whatever text they had, which is reset the next time the strip is
            // shown.
            holder.ll_ranking.setVisibility(View.GONE);
        }

        
    }

    /**
     * Looks up every row view, including the three ranking slots, once per inflated layout.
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

            // The row listener is attached once per holder, and getLayoutPosition is read at tap
            // time, so the position stays correct after recycling.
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
