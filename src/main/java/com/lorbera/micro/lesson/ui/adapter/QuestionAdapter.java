/*
 * Lists questions, each with its answers expanded inline, under an optional header view that takes
 * row 0. A bound question row shows author details, a ranking icon when the author matches no1Id,
 * no2Id or no3Id, and a delete button for the logged-in author. It also shows a three-column photo
 * grid, a voice entry and one inflated view per answer. Clicks reach OnItemClickListener as a
 * question index with the header row subtracted, plus an answer index, where -1 stands for the
 * question itself. setHeaderView, getItemViewType, getItemCount and the holders all read
 * mHeaderView, so every position shifts by one once a header is set.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.QuestionFirstModal;
import com.lorbera.micro.lesson.model.QuestionSecondModal;
import com.lorbera.user.UserPreferences;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPagerActivity;

public class QuestionAdapter extends BaseAdapter<QuestionFirstModal, QuestionAdapter.ItemViewHolder> {
    /**
     * Null means no header. When set, it is the row 0 view, and a question's adapter position is
     * its list index plus one.
     */
    private View mHeaderView;
    private OnItemClickListener mOnItemClickListener = null;
    private Context mContext;

    /**
     * Values returned by getItemViewType; only TYPE_HEADER gets special handling in
     * onCreateViewHolder.
     */
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_NORMAL = 2;


    public QuestionAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * notifyItemInserted(0) reports a new top row, matching the extra row getItemCount now counts,
     * so existing rows move down by one.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same header instance is wrapped each time; ItemViewHolder recognises it by identity
        // and skips its view lookups.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ItemViewHolder(mHeaderView);
        }

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_first_question, parent, false);
        return new ItemViewHolder(itemView);
    }

    //返回要显示的Item项个数
    @Override
    public int getItemCount() {
        // One extra row for the header, e.g. 5 questions plus a header gives 6.
        if (mHeaderView != null) {
            return super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        int newPosition = position;

        // Header rows get no binding, and their holder fields are null, so everything below must
        // stay inside this branch.
        if (getItemViewType(position) == TYPE_NORMAL) {
            // A header, when set, occupies row 0, so the list index is one less, e.g. position 3
            // reads question 2.
            newPosition = mHeaderView == null ? newPosition : newPosition - 1;
            // Each bind inflates fresh answer views and nested photo adapters into this row.
            // Marking it non-recyclable keeps RecyclerView from putting the holder in its pool for
            // reuse at another position.
            holder.setIsRecyclable(false);
            final QuestionFirstModal firstQuestion = getList().get(newPosition);
            final ArrayList<QuestionSecondModal> commentList = firstQuestion.getCommentSecondList();
            ImageLoaderHelper.displayImage(firstQuestion.getFirstNameImage(), holder.iv_user_head, R.drawable.default_user_head);

            // Rank checks run no1Id, no2Id, no3Id in order and stop at the first match. A null
            // rank id matches nobody, and authors matching none get the icon hidden.
            if (no1Id != null && no1Id.equals(firstQuestion.getUserId())) {
                holder.iv_user_ranking.setVisibility(View.VISIBLE);
                holder.iv_user_ranking.setImageResource(R.drawable.ic_ranking_jin);
            } else if (no2Id != null && no2Id.equals(firstQuestion.getUserId())) {
                holder.iv_user_ranking.setVisibility(View.VISIBLE);
                holder.iv_user_ranking.setImageResource(R.drawable.ic_ranking_yin);
            } else if (no3Id != null && no3Id.equals(firstQuestion.getUserId())) {
                holder.iv_user_ranking.setVisibility(View.VISIBLE);
                holder.iv_user_ranking.setImageResource(R.drawable.ic_ranking_tong);
            } else {
                holder.iv_user_ranking.setVisibility(View.GONE);
            }

            // Stays a non-null string when no user info is stored, so the equals calls on it below
            // cannot throw.
            String currentUserId = "";
            if (UserPreferences.getUserInfo() != null) {
                currentUserId = UserPreferences.getUserInfo().getRealUserId();
            }

            // Hidden first, then shown only when the logged-in user's id equals the question's
            // user id.
            holder.btn_del.setVisibility(View.GONE);
            if (currentUserId.equals(firstQuestion.getUserId())) {
                holder.btn_del.setVisibility(View.VISIBLE);
            }

            holder.tv_name.setText(firstQuestion.getFirstName());
            holder.tv_position.setText(firstQuestion.getPosition());
            holder.tv_content.setText(firstQuestion.getText());
            holder.tv_time.setText(firstQuestion.getCreatedOn());
            int commentSize = commentList.size();
            // Zero answers shows the bare label; otherwise the count is prefixed, e.g. 3 answers
            // gives "3回答".
            String commentNum = commentSize == 0 ? "回答" : String.format("%d回答", commentSize);
            holder.tv_question_num.setText(commentNum);
            final String tempImages = firstQuestion.getImages();
            // The images field is turned into a path list. When that list is empty, the grid is
            // hidden and no adapter is attached.
            final ArrayList<String> imagesList = StringUtils.stringToArrayList(tempImages);
            if (ArrayUtil.isEmpty(imagesList)) {
                holder.ry_question_photos.setVisibility(View.GONE);
            } else {
                holder.ry_question_photos.setVisibility(View.VISIBLE);
                QuestionPhotoAdapter photoAdapter = new QuestionPhotoAdapter(mContext);
                photoAdapter.setList(imagesList);
                // The viewer gets the whole image list and the tapped index, with show_delete set
                // to false.
                photoAdapter.setClickListener(new QuestionPhotoAdapter.OnItemClickListener() {
                    @Override
                    public void onSeeBigPhotoClick(int positon) {
                        // 查看大图
                        Intent intent = new Intent(mContext, PhotoPagerActivity.class);
                        intent.putExtra("current_item", positon);
                        intent.putStringArrayListExtra("photos", imagesList);
                        intent.putExtra("show_delete", false);
                        mContext.startActivity(intent);
                    }
                });
                // Three columns; a new layout manager and adapter are created on every bind of
                // this row.
                GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
                holder.ry_question_photos.setLayoutManager(layoutManager);
                holder.ry_question_photos.setAdapter(photoAdapter);

            }
            // The voice row shows only when a voice value is present. Its duration is followed by
            // a closing quote mark, e.g. 12 becomes 12”.
            if (TextUtils.isEmpty(firstQuestion.getVoice())) {
                holder.ll_question_yuyin.setVisibility(View.GONE);
            } else {
                holder.ll_question_yuyin.setVisibility(View.VISIBLE);
                holder.tv_yuyin_times.setText(firstQuestion.getVoiceTime() + "”");
            }
            // Answers are rebuilt from scratch on each bind; removeAllViews drops the previous set
            // so rebinding never stacks duplicates.
            if (!ArrayUtil.isEmpty(commentList)) {
                holder.ll_answer_view.setVisibility(View.VISIBLE);
                holder.ll_answer_view.removeAllViews();
                for (int i = 0; i < commentList.size(); i++) {
                    // Inflated with a null parent, so the root's layout_ attributes from the XML
                    // are not applied. addView later gives it the container's default layout
                    // params.
                    LinearLayout answerView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_second_answer, null);
                    TextView tv_sec_name = (TextView) answerView.findViewById(R.id.tv_sec_name);
                    TextView tv_sec_position = (TextView) answerView.findViewById(R.id.tv_sec_position);
                    TextView tv_sec_content = (TextView) answerView.findViewById(R.id.tv_sec_content);
                    final ImageView iv_del = (ImageView) answerView.findViewById(R.id.iv_del);
                    RecyclerView ry_photos = (RecyclerView) answerView.findViewById(R.id.ry_photos);
                    LinearLayout ll_yuyin = (LinearLayout) answerView.findViewById(R.id.ll_yuyin);
                    final ImageView iv_yuyin = (ImageView) answerView.findViewById(R.id.iv_yuyin);
                    TextView tv_yuyin_times = (TextView) answerView.findViewById(R.id.tv_yuyin_times);

                    // Answers whose author is flagged as a teacher get the teacher_name colour;
                    // all others get text_65.
                    if (commentList.get(i).isTeacher()) {
                        tv_sec_name.setTextColor(mContext.getResources().getColor(R.color.teacher_name));
                    } else {
                        tv_sec_name.setTextColor(mContext.getResources().getColor(R.color.text_65));
                    }
                    tv_sec_name.setText(commentList.get(i).getFromName());
                    tv_sec_position.setText(commentList.get(i).getPosition());
                    // Html.fromHtml turns the font tag into a coloured span, so the addressee
                    // appears as a blue "@" plus toName, two spaces, then the plain reply text.
                    tv_sec_content.setText(Html.fromHtml("<font color='#149EFF'>@" + commentList.get(i).getToName() + "  </font>"
                            + commentList.get(i).getText()));
                    // Same grid handling as the question's photos, but the viewer receives only
                    // this answer's own image list.
                    final String secondImages = commentList.get(i).getImages();
                    final ArrayList<String> secImagesList = StringUtils.stringToArrayList(secondImages);
                    if (ArrayUtil.isEmpty(secImagesList)) {
                        ry_photos.setVisibility(View.GONE);
                    } else {
                        ry_photos.setVisibility(View.VISIBLE);
                        QuestionPhotoAdapter photoAdapter = new QuestionPhotoAdapter(mContext);
                        photoAdapter.setList(secImagesList);
                        photoAdapter.setClickListener(new QuestionPhotoAdapter.OnItemClickListener() {
                            @Override
                            public void onSeeBigPhotoClick(int positon) {
                                // 查看大图
                                Intent intent = new Intent(mContext, PhotoPagerActivity.class);
                                intent.putExtra("current_item", positon);
                                intent.putStringArrayListExtra("photos", secImagesList);
                                intent.putExtra("show_delete", false);
                                mContext.startActivity(intent);
                            }
                        });
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
                        ry_photos.setLayoutManager(layoutManager);
                        ry_photos.setAdapter(photoAdapter);
                    }

                    if (TextUtils.isEmpty(commentList.get(i).getVoice())) {
                        ll_yuyin.setVisibility(View.GONE);
                    } else {
                        ll_yuyin.setVisibility(View.VISIBLE);
                        tv_yuyin_times.setText(commentList.get(i).getVoiceTime() + "”");
                    }

                    // Captured as finals for the anonymous listeners and fixed at bind time. A tap
                    // reports (question index, answer index), e.g. (2, 0) for the first answer
                    // under the third question with no header.
                    final int finalPostion = newPosition;
                    final int finalI = i;
                    // Tapping an answer's text starts a reply aimed at that answer.
                    tv_sec_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnItemClickListener.addCommentSecond(finalPostion, finalI);
                        }
                    });

                    ll_yuyin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the full answer list and the answer index; a non-null list
                            // marks this as an answer's clip rather than the question's.
                            mOnItemClickListener.onPlayAudio(iv_yuyin, commentList, finalI);
                        }
                    });
                    // The delete icon shows only on answers whose from id equals the logged-in
                    // user's id.
                    iv_del.setVisibility(View.GONE);
                    if (currentUserId.equals(commentList.get(i).getFromId())) {
                        iv_del.setVisibility(View.VISIBLE);
                    }
                    iv_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnItemClickListener.onDeleteSecondComment(finalPostion, finalI);
                        }
                    });
                    holder.ll_answer_view.addView(answerView);
                }
            } else {
                holder.ll_answer_view.setVisibility(View.GONE);
            }
        }

    }

    /**
     * User ids for the three ranking icons, assigned directly by callers and read during binding.
     * A null id leaves that icon unused, and changes appear only after rows are rebound.
     */
    public String no1Id;
    public String no2Id;
    public String no3Id;

    @Override
    public int getItemViewType(int position) {
        // Without a header every row is a question; with one, only position 0 is the header.
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }

        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Wraps either the header view, leaving every field null, or an inflated question row whose
     * views are looked up once here.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_user_ranking;
        ImageView iv_user_head;
        TextView tv_name;
        TextView tv_position;
        TextView tv_content;
        TextView tv_time;
        TextView tv_question_num;
        RecyclerView ry_question_photos;
        LinearLayout ll_question_yuyin;
        ImageView iv_yuyin;
        TextView tv_yuyin_times;
        LinearLayout ll_answer_view;
        Button btn_del;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // The header is handed in as is, so the id lookups and listener wiring below are
            // skipped for it.
            if (itemView == mHeaderView) {
                return;
            }

            iv_user_ranking = (ImageView) itemView.findViewById(R.id.iv_user_ranking);
            iv_user_head = (ImageView) itemView.findViewById(R.id.iv_user_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_position = (TextView) itemView.findViewById(R.id.tv_position);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_question_num = (TextView) itemView.findViewById(R.id.tv_question_num);
            ry_question_photos = (RecyclerView) itemView.findViewById(R.id.ry_question_photos);
            ll_question_yuyin = (LinearLayout) itemView.findViewById(R.id.ll_question_yuyin);
            iv_yuyin = (ImageView) itemView.findViewById(R.id.iv_yuyin);
            tv_yuyin_times = (TextView) itemView.findViewById(R.id.tv_yuyin_times);
            ll_answer_view = (LinearLayout) itemView.findViewById(R.id.ll_answer_view);
            btn_del = (Button) itemView.findViewById(R.id.btn_del);

            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A secondPostion of -1 means answering the question itself rather than a
                    // reply. The index drops one for the header row when a header is set.
                    mOnItemClickListener.addCommentSecond(getLayoutPosition() - (mHeaderView == null ? 0 : 1), -1);
                }
            });
            // Tapping the answer count also starts an answer to the question itself, same as
            // tapping its text.
            tv_question_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.addCommentSecond(getLayoutPosition() - (mHeaderView == null ? 0 : 1), -1);
                }
            });

            // A null list marks the question's own clip, and the third argument is then the
            // question index, not an answer index.
            ll_question_yuyin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onPlayAudio(iv_yuyin, null, getLayoutPosition() - (mHeaderView == null ? 0 : 1));
                }
            });

            // Reports the question's list index, e.g. layout position 4 with a header gives
            // question 3.
            btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onDeleteFirstComment(getLayoutPosition() - (mHeaderView == null ? 0 : 1));
                }
            });
        }

    }

    /**
     * Indices are list indices with the header excluded. secondPostion is an answer index, or -1
     * in addCommentSecond when the question itself is being answered.
     */
    public interface OnItemClickListener {

        void addCommentSecond(int position, int secondPostion);

        void onPlayAudio(ImageView animationView, ArrayList<QuestionSecondModal> commentList, int secondPostion);

        void onDeleteFirstComment(int position);

        void onDeleteSecondComment(int position, int secondPostion);

    }
}
