/*
 * Shows one question thread in detail. It loads the thread by the id in the launch intent, fills a
 * header view placed inside the comment list, and lists first-level comments with their nested
 * replies. getData fetches the model, and setData pushes it into the header widgets and the
 * adapter, with setDoctorDianPing drawing the teacher remark and the top-three ranking. Answering,
 * replying and remarking open other screens under request codes, and onActivityResult merges what
 * they return into the current data, while a delete reloads everything. mData is shared by the
 * click handlers, and changes to the answer count or the close state are posted on EventBus when
 * the screen is left.
 */
package com.lorbera.micro.lesson.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.CustomRatingBar;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.MediaPlayerHelper;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.ChangeItem;
import com.lorbera.micro.lesson.model.DynamicRemarkOnVO;
import com.lorbera.micro.lesson.model.QuestionDetailModel;
import com.lorbera.micro.lesson.model.QuestionFirstModal;
import com.lorbera.micro.lesson.model.QuestionSecondModal;
import com.lorbera.micro.lesson.model.RankStudentVO;
import com.lorbera.micro.lesson.ui.adapter.QuestionAdapter;
import com.lorbera.micro.lesson.ui.adapter.QuestionPhotoAdapter;
import com.lorbera.user.model.ActionRewardModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * description : 动态话题详情
 */
public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 学生第一评论
     */
    public static final int REQUEST_CODE_COMMON_FIRST = 101;
    /**
     * 学生第二评论
     */
    public static final int REQUEST_CODE_COMMON_SECOND = 102;
    /**
     * 老师的总结
     */
    public static final int REQUEST_CODE_ZONGJIE = 103;
    /**
     * Id of the question, read from the "dynamicId" extra. It is sent with loads and with
     * attention, invite, answer, remark and summary requests.
     */
    private String mDynamicId;

    /**
     * Comment list; its adapter also carries the header view built in setHeaderView.
     */
    private RecyclerView mRecyclerview;
    /**
     * Listener callbacks pass positions that this class uses as indexes into mAdapter.getList(),
     * the first-level comment list.
     */
    private QuestionAdapter mAdapter;

    /**
     * Set just before the reply screen opens, so onActivityResult knows which thread to append the
     * returned reply to.
     */
    private int mFirstPosition;//第一评论Item的位置

    //header
    private TextView tv_theme, tv_question_content, tv_question_num, tv_status;      //内容
    private TextView tv_student_name, tv_time;      //学生姓名
    private TextView tv_guanzhu;     //关注问题
    private ImageView iv_guanzhu;
    private LinearLayout ll_question_detail;
    private RecyclerView ry_top_photos;
    private LinearLayout ll_top_yuyin;
    private ImageView iv_top_yuyin;
    private TextView tv_top_yuyin_times;
    private TextView tv_expand_detail;
    private LinearLayout ll_invite;//邀请老师
    private LinearLayout ll_answer;//回答
    private LinearLayout ll_center_menu;
    private LinearLayout ll_dianping;//点评老师布局
    private TextView tv_dianping;//点评
    private CustomRatingBar teacher_rating_bar;
    private ImageView iv_teacher_head;
    private TextView tv_avggrade, tv_teacher_content;
    private RecyclerView ry_teacher_photos;
    private LinearLayout ll_yuyin;
    private ImageView iv_yuyin;
    private TextView tv_yuyin_times;
    private View line_view;
    private LinearLayout ll_ranking;
    private ImageView iv_jin, iv_yin, iv_tong;
    private TextView tv_jin, tv_yin, tv_tong;
    private TextView tv_zongjie;

    //北侧菜单头部
    private ImageView iv_back;
    private TextView title_text;
    private ImageView iv_menu;

    /**
     * Starts false, so the first tap on tv_expand_detail expands the description.
     */
    private boolean isExpand; // 问题详情是否伸出

    /**
     * The last loaded model, null until the first successful load. The attention toggle and the
     * answer counter change it in place instead of reloading.
     */
    private QuestionDetailModel mData;
    /**
     * Shared helper instance; playAudio plays through it and onPause releases it.
     */
    private MediaPlayerHelper mediaPlayerHelper;
    /**
     * Teacher remark of the current thread, or the one returned by the remark editor. Null means
     * no remark yet, which hides the remark block and shows ll_bottom.
     */
    private DynamicRemarkOnVO dynamicRemarkOnVO;

    private float mGrade = 5;//评分
    /**
     * Stays null until the first setData call and is not reset by the reloads that follow deletes.
     */
    private String mAnswerNum;


    /**
     * The player helper is fetched at construction, so it exists before any lifecycle callback
     * such as onPause uses it.
     */
    public QuestionDetailActivity() {
        mediaPlayerHelper = MediaPlayerHelper.getInstance();
    }

    /**
     * Assumes extras is present. A missing key leaves mDynamicId null, which is then sent as is to
     * every request.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        // Key shared with the invite and publish screens, which receive the same id under
        // "dynamicId".
        mDynamicId = extras.getString("dynamicId");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_question_detail;
    }

    /**
     * Order matters here. initTopView binds the title bar and ll_bottom, and the adapter must
     * exist before setHeaderView attaches the header to it. getData runs last, after the listener
     * is wired, so its setData call finds every header view bound.
     */
    @Override
    protected void initViewsAndEvents() {
        initTopView();

        mRecyclerview = (RecyclerView) $(R.id.ry_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(manager);
        mRecyclerview.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
        mAdapter = new QuestionAdapter(mContext);
        mRecyclerview.setAdapter(mAdapter);

        setHeaderView(mRecyclerview);

        // Four callbacks come from the adapter: reply, play audio, delete a first-level comment
        // and delete a reply.
        mAdapter.setmOnItemClickListener(new QuestionAdapter.OnItemClickListener() {

            @Override
            public void addCommentSecond(int parentPosition, int childPosition) {
                // isClose reads mData, so replying needs a loaded model. A closed thread blocks
                // replies with a toast.
                if (isClose()) {
                    mToast.showMessage("问题已被发布者关闭，不能回复喽!");
                    return;
                }
                // 动态回复第二评论，childPositon == -1 时表示回复第一评论 否则回复第二评论
                mFirstPosition = parentPosition;
                String id, toId, toName;
                // Example: childPosition -1 targets the first-level author through getUserId and
                // getFirstName, while childPosition 2 targets the sender of the third reply. In
                // both cases commentId is the parent's id, so the reply joins the parent thread.
                if (childPosition < 0) {
                    toId = mAdapter.getList().get(parentPosition).getUserId();
                    toName = mAdapter.getList().get(parentPosition).getFirstName();
                } else {
                    toId = mAdapter.getList().get(parentPosition).getCommentSecondList().get(childPosition).getFromId();
                    toName = mAdapter.getList().get(parentPosition).getCommentSecondList().get(childPosition).getFromName();
                }
                id = mAdapter.getList().get(parentPosition).getId();

                Intent intent = new Intent(mContext, PublishQuestionActivity.class);
                // Type 3 is what this screen sends for replies. Answers send 2 and the teacher
                // summary sends 4.
                intent.putExtra("type", 3);
                intent.putExtra("commentId", id);
                intent.putExtra("toId", toId);
                intent.putExtra("toName", toName);
                startActivityForResult(intent, REQUEST_CODE_COMMON_SECOND);
                // Called right after startActivityForResult, so the new screen enters with
                // activity_anim_in while this one fades. Every publish and editor launch here uses
                // the same pair.
                overridePendingTransition(R.anim.activity_anim_in, android.R.anim.fade_out);
            }

            @Override
            public void onPlayAudio(ImageView voiceView, ArrayList<QuestionSecondModal> item, int position) {
                String path;
                // Example: with an empty reply list, position indexes the first-level list.
                // Otherwise it indexes item, the reply list, not the adapter list.
                if (ArrayUtil.isEmpty(item)) {//第二评论为空，播放第一评论音频
                    path = mAdapter.getList().get(position).getVoice();
                } else {
                    path = item.get(position).getVoice();
                }
                playAudio(voiceView, path);
            }

            @Override
            public void onDeleteFirstComment(int position) {
                // Returns without a prompt when position is past the end of the list.
                if (position >= mAdapter.getList().size()) {
                    return;
                }
                // The comment is captured before the dialog opens, so the confirm callback deletes
                // this object even if the list changes before the user confirms.
                final QuestionFirstModal modal = mAdapter.getList().get(position);
                mDialog.showConfirmDialog(null, "确定删除此评论吗?", new Runnable() {

                    @Override
                    public void run() {
                        mDialog.showLoadingDialog();
                        // The loading dialog opened just above is closed in both callbacks, on
                        // failure before the server message is shown.
                        ApiLesson.deletedCommentFirst(mContext, modal.getId(), new ApiBase.ResponseMoldel<Object>() {

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                mDialog.closeDialog();
                                mToast.showMessage(msg);
                            }

                            @Override
                            public void onSuccess(Object object) {
                                mDialog.closeDialog();
                                mToast.showMessage("删除成功");
                                // A successful delete reloads the whole detail instead of removing
                                // the item locally. The answer-count baseline is kept.
                                getData();
                            }
                        });
                    }
                });
            }

            @Override
            public void onDeleteSecondComment(int position, int childPosition) {
                if (position >= mAdapter.getList().size()) {
                    return;
                }
                QuestionFirstModal modal = mAdapter.getList().get(position);
                // Same bounds check, this time on the reply index within the parent's reply list.
                if (childPosition >= modal.getCommentSecondList().size()) {
                    return;
                }

                // Captured as final for the confirm callback, so the id sent is the one the user
                // saw.
                final QuestionSecondModal secondModal = modal.getCommentSecondList().get(childPosition);
                mDialog.showConfirmDialog(null, "确定删除此评论吗?", new Runnable() {

                    @Override
                    public void run() {
                        mDialog.showLoadingDialog();
                        ApiLesson.deletedCommentSecond(mContext, secondModal.getId(), new ApiBase.ResponseMoldel<Object>() {

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                mDialog.closeDialog();
                                mToast.showMessage(msg);
                            }

                            @Override
                            public void onSuccess(Object object) {
                                mDialog.closeDialog();
                                mToast.showMessage("删除成功");
                                // As with first-level deletes, success reloads the whole thread
                                // and keeps mAnswerNum as it was.
                                getData();
                            }
                        });
                    }
                });
            }
        });
        // First load; everything in the header stays empty until it succeeds.
        getData();
    }

    /**
     * 顶部更多菜单
     */
    public void showPopwindowMore(View view) {
        // The menu is inflated fresh on each call. iv_menu, the anchor, is only visible when
        // setData saw the user's own open question.
        View inflate = View.inflate(mContext, R.layout.popup_question_detail_more_menu, null);
        final PopupWindow popupWindow = new PopupWindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A transparent background together with setOutsideTouchable lets a tap outside the popup
        // dismiss it. The focusable flag in the constructor lets it take the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view, 0, 0);

        // Close question is the only action wired. It dismisses the popup before calling
        // closeQuestion, so the popup is gone when the request is sent.
        TextView tv_close_question = (TextView) inflate.findViewById(R.id.tv_close_question);
        tv_close_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                closeQuestion();
            }
        });
    }


    /**
     * 设置顶部的视图
     */
    private void initTopView() {
        // Binds the title bar, the bottom bar and the summary button; the header widgets are bound
        // separately in setHeaderView.
        iv_back = (ImageView) $(R.id.iv_back);
        title_text = (TextView) $(R.id.title_text);
        iv_menu = (ImageView) $(R.id.iv_menu);
        // The field is declared far below, next to setHeaderView. setData and onActivityResult
        // toggle it according to whether a teacher remark exists.
        ll_bottom = (LinearLayout) $(R.id.ll_bottom);
        tv_zongjie = (TextView) $(R.id.tv_zongjie);

        iv_back.setOnClickListener(this);
        iv_menu.setOnClickListener(this);
        tv_zongjie.setOnClickListener(this);
    }


    /**
     * 请求数据
     */
    private void getData() {
        // Called at start and after each successful delete. The loading dialog opened here is
        // closed in both outcomes.
        mDialog.showLoadingDialog();
        ApiLesson.getDynamicMicroInfo(mContext, mDynamicId, new ApiBase.ResponseMoldel<QuestionDetailModel>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // Any load error closes the screen, because without a model the header and click
                // handlers have nothing to work on.
                mToast.showMessage(msg);
                mDialog.closeDialog();
                finish();//接口出错里界面
            }

            @Override
            public void onSuccess(QuestionDetailModel model) {
                mDialog.closeDialog();
                // A null model leaves the screen as it was. On the first load this keeps mData
                // null.
                if (model == null) {
                    return;
                }
                // mData is set before setData because setData calls isClose, which reads mData
                // rather than the argument.
                mData = model;
                setData(model);
            }
        });
    }


    /**
     * Copies the model into the header and the list. getIfMyQuestion, getIf_close and
     * getIfAttention are compared with equals on the returned value, so the model must carry all
     * three.
     */
    private void setData(final QuestionDetailModel model) {
        // Baseline for onBackPressed. Only the first successful load sets it, so any change in the
        // count since the screen opened is reported back.
        if (mAnswerNum == null) {
            mAnswerNum = model.getAnswerPeopleNumber();
        }
        //设置标题
        title_text.setText("");
        // Example: own question ("1") that is still open ("0") shows the menu; any other
        // combination hides it.
        if (model.getIfMyQuestion().equals("1") && model.getIf_close().equals("0")) {//是自己提出的问题且未关闭，才有添加更多的权限
            iv_menu.setVisibility(View.VISIBLE);
        } else {
            iv_menu.setVisibility(View.GONE);
        }

        // Closed threads hide ll_center_menu, the area that holds the invite and answer actions.
        if (isClose()) {
            ll_center_menu.setVisibility(View.GONE);
        } else {
            ll_center_menu.setVisibility(View.VISIBLE);
        }

        //设置主题名称
        tv_theme.setText(model.getTitle());
        //设置内容
        tv_question_content.setText(model.getText());
        // The count string is shown as sent, so "7" becomes "7人回答".
        tv_question_num.setText(String.format("%s人回答", model.getAnswerPeopleNumber()));
        //设置是否关闭的状态
        if (model.getIf_close().equals("1")) {
            tv_status.setText("讨论已关闭");
            tv_status.setTextColor(mContext.getResources().getColor(R.color.lesson_question_grey));
        } else {
            tv_status.setText("讨论中");
            tv_status.setTextColor(mContext.getResources().getColor(R.color.lesson_question_green));
        }

        //是否关注
        if (model.getIfAttention().equals("1")) {//已关注问题
            tv_guanzhu.setText("已关注");
            iv_guanzhu.setImageResource(R.drawable.ic_yiguanzhu);
        } else { //未关注问题
            tv_guanzhu.setText("关注问题");
            iv_guanzhu.setImageResource(R.drawable.ic_guanzhu);
        }

        tv_student_name.setText(model.getStudentName());

        tv_time.setText(model.getCreatedOn());


        //设置图片
        final ArrayList<String> topImagesList = StringUtils.stringToArrayList(model.getImages());
        // With no images the grid is hidden, and the old adapter from an earlier load stays
        // attached but unseen.
        if (ArrayUtil.isEmpty(topImagesList)) {
            ry_top_photos.setVisibility(View.GONE);
        } else {
            ry_top_photos.setVisibility(View.VISIBLE);
            // A new adapter is built on every setData call, so a reload replaces the grid's
            // contents.
            QuestionPhotoAdapter adapter = new QuestionPhotoAdapter(mContext);
            adapter.setList(topImagesList);
            adapter.setClickListener(new QuestionPhotoAdapter.OnItemClickListener() {

                @Override
                public void onSeeBigPhotoClick(int position) {
                    Intent intent = new Intent(mContext, PhotoPagerActivity.class);
                    // The pager receives the tapped index, the full list, and false for
                    // show_delete, so the photos are view-only.
                    intent.putExtra("current_item", position);
                    intent.putStringArrayListExtra("photos", topImagesList);
                    intent.putExtra("show_delete", false);
                    startActivity(intent);
                }
            });

            // Photos are laid out three per row.
            GridLayoutManager manager = new GridLayoutManager(mContext, 3);
            ry_top_photos.setLayoutManager(manager);
            ry_top_photos.setAdapter(adapter);
        }

        //语音
        if (TextUtils.isEmpty(model.getVoice())) {
            ll_top_yuyin.setVisibility(View.GONE);
        } else {
            ll_top_yuyin.setVisibility(View.VISIBLE);
            // The voice length gets a "”" suffix, so 12 is shown as 12”.
            tv_top_yuyin_times.setText(model.getVoiceTime() + "”");
        }

        //内容不足2行且没有图片和语音时隐藏展开按钮，否则显示（行数在新文字排版后才可读）
        tv_question_content.post(new Runnable() {
            @Override
            public void run() {
                // Example: one line with no photos and no voice hides the button. Two or more
                // lines, or any photo, or a voice clip shows it.
                if (tv_question_content.getLayout().getLineCount() < 2 && ArrayUtil.isEmpty(topImagesList) && TextUtils.isEmpty(model.getVoice())) {
                    tv_expand_detail.setVisibility(View.GONE);
                } else {
                    tv_expand_detail.setVisibility(View.VISIBLE);
                }
            }
        });

        //导师点评
        dynamicRemarkOnVO = model.getDynamicRemarkOnVO();
        // Draws the remark block and the ranking, or hides the block when the model has no remark.
        setDoctorDianPing(dynamicRemarkOnVO);


        // The divider under the header is shown only when there are first-level comments.
        if (ArrayUtil.isEmpty(model.getCommentFirstList())) {
            line_view.setVisibility(View.GONE);
        } else {
            line_view.setVisibility(View.VISIBLE);
        }

        //加载列表
        mAdapter.setList(model.getCommentFirstList());


        // Bottom bar and remark are exclusive: when one is shown, the other is hidden.
        if (dynamicRemarkOnVO != null) {// 导师已经点评过了就没有底部按钮了
            ll_bottom.setVisibility(View.GONE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 老师点评
     */
    private void setDoctorDianPing(DynamicRemarkOnVO dynamicRemarkOnVO) {
        // Called from setData and after the remark editor returns. Besides the remark block it
        // sets mAdapter.no1Id to no3Id to the ranked students' ids and asks the adapter to
        // refresh, so rows can show those ranks.
        if (dynamicRemarkOnVO != null) { //老师已经点评过了
            ll_dianping.setVisibility(View.VISIBLE);

            ImageLoaderHelper.displayImage(dynamicRemarkOnVO.getTeacherImage(), iv_teacher_head, R.drawable.default_user_head);
            // The average grade string is parsed for the stars and shown as text, so "4.5" gives
            // 4.5 stars and the label "4.5". A value that isn't a number throws
            // NumberFormatException.
            teacher_rating_bar.setStar(Float.parseFloat(dynamicRemarkOnVO.getAvgGrade()));
            tv_avggrade.setText(dynamicRemarkOnVO.getAvgGrade());
            tv_teacher_content.setText(dynamicRemarkOnVO.getRemarkOn());


            //设置图片
            final ArrayList<String> imagesList = StringUtils.stringToArrayList(dynamicRemarkOnVO.getImages());
            if (ArrayUtil.isEmpty(imagesList)) {
                ry_teacher_photos.setVisibility(View.GONE);
            } else {
                ry_teacher_photos.setVisibility(View.VISIBLE);
                QuestionPhotoAdapter adapter = new QuestionPhotoAdapter(mContext);
                adapter.setList(imagesList);
                adapter.setClickListener(new QuestionPhotoAdapter.OnItemClickListener() {

                    @Override
                    public void onSeeBigPhotoClick(int position) {
                        Intent intent = new Intent(mContext, PhotoPagerActivity.class);
                        intent.putExtra("current_item", position);
                        intent.putStringArrayListExtra("photos", imagesList);
                        intent.putExtra("show_delete", false);
                        startActivity(intent);
                    }
                });

                GridLayoutManager manager = new GridLayoutManager(mContext, 3);
                ry_teacher_photos.setLayoutManager(manager);
                ry_teacher_photos.setAdapter(adapter);
            }


            //语音
            if (TextUtils.isEmpty(dynamicRemarkOnVO.getVoice())) {
                ll_yuyin.setVisibility(View.GONE);
            } else {
                ll_yuyin.setVisibility(View.VISIBLE);
                // Same seconds format as the question's voice, for example 8 shown as 8”.
                tv_yuyin_times.setText(dynamicRemarkOnVO.getVoiceTime() + "”");
            }

            //导师的学生点评排名
            tv_jin.setText("");
            tv_yin.setText("");
            tv_tong.setText("");
            iv_jin.setImageResource(R.drawable.ic_ranking_avatar_default);
            iv_yin.setImageResource(R.drawable.ic_ranking_avatar_default);
            iv_tong.setImageResource(R.drawable.ic_ranking_avatar_default);
            mAdapter.no1Id = null;
            mAdapter.no2Id = null;
            mAdapter.no3Id = null;
            if (dynamicRemarkOnVO.getRankStudent() != null && dynamicRemarkOnVO.getRankStudent().size() > 0) {
                ll_ranking.setVisibility(View.VISIBLE);
                for (RankStudentVO rankStudentVO : dynamicRemarkOnVO.getRankStudent()) {
                    TextView tv_text = null;
                    ImageView iv_image = null;
                    // Example: rank 2 fills the silver slot and no2Id. A rank outside 1 to 3
                    // matches no slot and is skipped, and a repeated rank overwrites the earlier
                    // student.
                    if (rankStudentVO.getRank() == 1) {
                        tv_text = tv_jin;
                        iv_image = iv_jin;
                        mAdapter.no1Id = rankStudentVO.getStudentId();
                    } else if (rankStudentVO.getRank() == 2) {
                        tv_text = tv_yin;
                        iv_image = iv_yin;
                        mAdapter.no2Id = rankStudentVO.getStudentId();
                    } else if (rankStudentVO.getRank() == 3) {
                        tv_text = tv_tong;
                        iv_image = iv_tong;
                        mAdapter.no3Id = rankStudentVO.getStudentId();
                    }

                    if (tv_text != null) {
                        tv_text.setText(rankStudentVO.getStudentName());
                    }
                    if (iv_image != null) {
                        // The default avatar stands in for an empty URI, a failed load and the
                        // time while loading. Images are cached in memory and on disk.
                        ImageLoader.getInstance().displayImage(rankStudentVO.getStudentImage(), iv_image, new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageForEmptyUri(R.drawable.ic_ranking_avatar_default)
                                .showImageOnFail(R.drawable.ic_ranking_avatar_default)
                                .showImageOnLoading(R.drawable.ic_ranking_avatar_default).build());
                    }

                }
                // Refreshes the list so rows pick up the new no1Id to no3Id values.
                mAdapter.dataSetChange();

            } else {    //一个点评的学生都木有
                ll_ranking.setVisibility(View.GONE);
                // Refreshes even with no ranked students, so the cleared ids reach the rows.
                mAdapter.dataSetChange();
            }

        } else { //老师没点评过，隐藏点评布局
            ll_dianping.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_menu) {//更多菜单
            showPopwindowMore(v);
        } else if (v.getId() == R.id.tv_expand_detail) { //展开详情

            // Collapsed keeps two lines and hides ll_question_detail. Expanded removes the line
            // limit and shows it.
            if (isExpand) {
                tv_question_content.setMaxLines(2);
                ll_question_detail.setVisibility(View.GONE);
                tv_expand_detail.setText("展开问题描述");
                tv_expand_detail.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_zhankai1), null);
            } else {
                tv_question_content.setMaxLines(Integer.MAX_VALUE);
                ll_question_detail.setVisibility(View.VISIBLE);
                tv_expand_detail.setText("收起问题描述");
                tv_expand_detail.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_shouqi1), null);
            }
            // Scrolls to the top so the header stays in view after its height changes.
            mRecyclerview.scrollToPosition(0);

            isExpand = !isExpand;
        } else if (v.getId() == R.id.tv_guanzhu) {//关注问题
            // The user's own question cannot have its attention toggled; everyone else goes
            // through doAttention.
            if (mData.getIfMyQuestion().equals("1")) {
                mToast.showMessage("自己的问题不能取消关注哦~");
            } else {
                doAttention();
            }
        } else if (v.getId() == R.id.ll_invite) { //邀请导师
            // The invite screen gets only the thread id and no result is read back.
            Intent intent = new Intent(mContext, InviteActicty.class);
            intent.putExtra("dynamicId", mDynamicId);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_answer) {//回答问题
            Intent intent = new Intent(mContext, PublishQuestionActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("dynamicId", mDynamicId);
            // The answer comes back under REQUEST_CODE_COMMON_FIRST, where it is appended and the
            // count is raised.
            startActivityForResult(intent, REQUEST_CODE_COMMON_FIRST);
            overridePendingTransition(R.anim.activity_anim_in, android.R.anim.fade_out);
        } else if (v.getId() == R.id.tv_dianping) {//点评导师
            // 老师的点评
            Intent in = new Intent(mContext, EditDianPingActivity.class);
            in.putExtra("dynamicId", mDynamicId);
            // The editor is filled from the current remark, including the ranked students cast to
            // Serializable for the extra. It shares REQUEST_CODE_ZONGJIE with the summary screen.
            in.putExtra("remarkOn", dynamicRemarkOnVO.getRemarkOn());
            in.putExtra("images", dynamicRemarkOnVO.getImages());
            in.putExtra("voice", dynamicRemarkOnVO.getVoice());
            in.putExtra("voiceTime", dynamicRemarkOnVO.getVoiceTime());
            in.putExtra("students", (Serializable) dynamicRemarkOnVO.getRankStudent());
            startActivityForResult(in, REQUEST_CODE_ZONGJIE);
            overridePendingTransition(R.anim.activity_anim_in, android.R.anim.fade_out);
        } else if (v.getId() == R.id.ll_yuyin) {//点评语音
            // Each voice view animates its own icon, so the remark and the question clips animate
            // separately.
            playAudio(iv_yuyin, dynamicRemarkOnVO.getVoice());
        } else if (v.getId() == R.id.ll_top_yuyin) { //问题语音
            playAudio(iv_top_yuyin, mData.getVoice());
        } else if (v.getId() == R.id.tv_zongjie) {//老师总结
            Intent intent = new Intent(mContext, PublishQuestionActivity.class);
            intent.putExtra("type", 4);
            intent.putExtra("dynamicId", mDynamicId);
            // Type 4 opens the summary screen. Its result goes through the same
            // REQUEST_CODE_ZONGJIE branch, which expects a DynamicRemarkOnVO.
            startActivityForResult(intent, REQUEST_CODE_ZONGJIE);
            overridePendingTransition(R.anim.activity_anim_in, android.R.anim.fade_out);
        }
    }

    private void playAudio(final ImageView iv_yuyin, final String fileName) {
        // The icon is swapped for audio_play_anim before the cast, so that resource must be an
        // animation drawable.
        iv_yuyin.setImageResource(R.drawable.audio_play_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) iv_yuyin.getDrawable();
        mediaPlayerHelper.playSound(fileName, new MediaPlayerHelper.MediaPlayerListener() {

            @Override
            public void onStart() {
                animationDrawable.start();
            }

            @Override
            public void onEnd(boolean playerError) {
                // Returning to frame 0 before stopping leaves the icon at rest. This runs whether
                // or not playback ended with an error.
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        });
    }


    /**
     * 关注问题
     */
    private void doAttention() {
        final String type;
        // Example: a followed question ("1") sends type "0" to unfollow; anything else sends "1"
        // to follow.
        if (mData.getIfAttention().equals("1")) {//已经关注,取消关注
            type = "0";
        } else {
            type = "1";
        }

        ApiLesson.addAttention(mContext, mDynamicId, type, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                mToast.showMessage(msg);
            }

            @Override
            public void onSuccess(Object object) {
                // Labels are chosen from the old state, and the state is flipped only after.
                // Flipping first would show the opposite label.
                if (mData.getIfAttention().equals("1")) {//已经关注
                    tv_guanzhu.setText("关注问题");
                    iv_guanzhu.setImageResource(R.drawable.ic_guanzhu);
                    mToast.showMessage("您取消了关注");
                } else {
                    tv_guanzhu.setText("已关注");
                    iv_guanzhu.setImageResource(R.drawable.ic_yiguanzhu);
                    mToast.showMessage("关注成功");
                }


                //转换状态
                if (mData.getIfAttention().equals("1")) {//已经关注
                    // The flipped state lets the next tap send the opposite type without
                    // reloading.
                    mData.setIfAttention("0");
                } else {
                    mData.setIfAttention("1");
                }
            }
        });
    }

    /**
     * 关闭提问
     */
    private void closeQuestion() {
        // Sends mData's id rather than mDynamicId. On success it posts a ChangeItem marked closed,
        // with the current answer count, and finishes. Because finish skips onBackPressed, only
        // this event is posted.
        ApiLesson.closeDynamic(mContext, mData.getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                mToast.showMessage(msg);
            }

            @Override
            public void onSuccess(Object object) {
                mToast.showMessage("您的问题已关闭");

                ChangeItem item = new ChangeItem();
                item.setDynamicId(mDynamicId);
                item.setAnswerNum(mData.getAnswerPeopleNumber());
                item.setClose(true);
                // Same event code that onBackPressed posts; listeners tell the two apart by the
                // close flag.
                EventBus.getDefault().post(new EventCenter<ChangeItem>(-122, item));

                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared player is released on every pause. playAudio can use the same helper again
        // after resume.
        mediaPlayerHelper.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are merged into the current data without a reload. data is only read under
        // RESULT_OK.
        switch (requestCode) {
            case REQUEST_CODE_COMMON_SECOND:    //动态提问二级评论
                if (resultCode == Activity.RESULT_OK) {
                    QuestionSecondModal modal = (QuestionSecondModal) data.getSerializableExtra("data");
                    if (modal != null) {
                        // Appends to the thread saved in mFirstPosition, which assumes the list
                        // has not been replaced with a shorter one since the reply screen opened.
                        mAdapter.getList().get(mFirstPosition).getCommentSecondList().add(modal);
                        mAdapter.dataSetChange();

                        // Scrolls to the index equal to the list size.
                        mRecyclerview.scrollToPosition(mAdapter.getList().size());
                    }
                }
                break;
            case REQUEST_CODE_COMMON_FIRST:
                if (resultCode == Activity.RESULT_OK) {
                    QuestionFirstModal modal = (QuestionFirstModal) data.getSerializableExtra("data");
                    if (modal != null) {
                        // Appended to the adapter's list, which is the model's first-comment
                        // list when the load had one, then the adapter is refreshed.
                        mAdapter.getList().add(modal);
                        mAdapter.dataSetChange();
                        line_view.setVisibility(View.VISIBLE);

                        // Example: "7" is parsed, raised to 8 and stored back as "8". This makes
                        // mData differ from mAnswerNum, so leaving the screen posts the new count.
                        // A count that isn't a number throws NumberFormatException.
                        int answerNumber = Integer.parseInt(mData.getAnswerPeopleNumber());
                        answerNumber++;
                        mData.setAnswerPeopleNumber(String.format("%d", answerNumber));
                        tv_question_num.setText(String.format("%s人回答", answerNumber));

                        // The scroll is posted through mHandler with a 300 ms delay and then goes
                        // to the last adapter position, where the new answer sits.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerview.scrollToPosition(mAdapter.getItemCount() - 1);
                            }
                        }, 300);
                    }
                }
                break;
            case REQUEST_CODE_ZONGJIE:  //老师总结
                if (resultCode == Activity.RESULT_OK) {
                    // The returned remark replaces the field. A null result hides the remark block
                    // and brings back the bottom bar.
                    dynamicRemarkOnVO = (DynamicRemarkOnVO) data.getSerializableExtra("data");
                    if (dynamicRemarkOnVO != null) {
                        ll_bottom.setVisibility(View.GONE);
                    } else {
                        ll_bottom.setVisibility(View.VISIBLE);
                    }

                    if (dynamicRemarkOnVO != null && dynamicRemarkOnVO.getRankStudent() != null) {
                        dynamicRemarkOnVO.getRankStudent().size();
                    }
                    // Redraws the remark block and the ranking from the returned remark.
                    setDoctorDianPing(dynamicRemarkOnVO);
                }
                break;
        }
    }

    private void showRewardDialog(ActionRewardModel rewardModel) {
        View dialogContentView = View.inflate(mContext, com.lorbera.user.R.layout.dialog_reward, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(dialogContentView).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);             // 点击外面不消失
        dialog.getWindow().setBackgroundDrawable(null);      // 去掉Dialog里面一圈阴影色边框

        TextView mAddKMoneyTextView = (TextView) dialogContentView.findViewById(com.lorbera.user.R.id.tv_add_kmoney);
        TextView mActionTextView = (TextView) dialogContentView.findViewById(com.lorbera.user.R.id.tv_action_text);
        TextView mCancelTextView = (TextView) dialogContentView.findViewById(com.lorbera.user.R.id.tv_cancel);

        mAddKMoneyTextView.setText(rewardModel.getNumber() + "个K币");
        mActionTextView.setText(rewardModel.getInfo());

        mCancelTextView.setOnClickListener(new View.OnClickListener() {   //取消
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


    /**
     * 提问是否已关闭
     */
    private boolean isClose() {
        // Only "1" counts as closed. mData is read directly, so a load must have succeeded before
        // this is called.
        return mData.getIf_close().equals("1");
    }


    /**
     * Bottom action bar holding tv_zongjie, bound in initTopView.
     */
    private LinearLayout ll_bottom;

    /**
     * 头部
     *
     * @param recyclerview
     */
    private void setHeaderView(RecyclerView recyclerview) {
        // Inflated against the list for its layout params but not attached (false), because the
        // adapter places it. Every header field is bound here, so this must run before setData.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_question_detail, recyclerview, false);

        tv_theme = (TextView) headerView.findViewById(R.id.tv_theme);
        tv_question_content = (TextView) headerView.findViewById(R.id.tv_question_content);
        tv_question_num = (TextView) headerView.findViewById(R.id.tv_question_num);
        tv_status = (TextView) headerView.findViewById(R.id.tv_status);
        tv_student_name = (TextView) headerView.findViewById(R.id.tv_student_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_expand_detail = (TextView) headerView.findViewById(R.id.tv_expand_detail);
        ry_top_photos = (RecyclerView) headerView.findViewById(R.id.ry_top_photos);
        ll_top_yuyin = (LinearLayout) headerView.findViewById(R.id.ll_top_yuyin);
        iv_top_yuyin = (ImageView) headerView.findViewById(R.id.iv_top_yuyin);
        tv_top_yuyin_times = (TextView) headerView.findViewById(R.id.tv_top_yuyin_times);
        tv_guanzhu = (TextView) headerView.findViewById(R.id.tv_guanzhu);
        iv_guanzhu = (ImageView) headerView.findViewById(R.id.iv_guanzhu);
        ll_invite = (LinearLayout) headerView.findViewById(R.id.ll_invite);
        ll_answer = (LinearLayout) headerView.findViewById(R.id.ll_answer);
        ll_question_detail = (LinearLayout) headerView.findViewById(R.id.ll_question_detail);
        ll_center_menu = (LinearLayout) headerView.findViewById(R.id.ll_center_menu);
        ll_dianping = (LinearLayout) headerView.findViewById(R.id.ll_dianping);
        iv_teacher_head = (ImageView) headerView.findViewById(R.id.iv_teacher_head);
        teacher_rating_bar = (CustomRatingBar) headerView.findViewById(R.id.rating_bar);
        // The stars only display the grade; taps on them are disabled.
        teacher_rating_bar.setClickable(false);
        tv_avggrade = (TextView) headerView.findViewById(R.id.tv_avggrade);
        tv_dianping = (TextView) headerView.findViewById(R.id.tv_dianping);
        tv_teacher_content = (TextView) headerView.findViewById(R.id.tv_teacher_content);
        ry_teacher_photos = (RecyclerView) headerView.findViewById(R.id.ry_teacher_photos);
        ll_yuyin = (LinearLayout) headerView.findViewById(R.id.ll_yuyin);
        iv_yuyin = (ImageView) headerView.findViewById(R.id.iv_yuyin);
        tv_yuyin_times = (TextView) headerView.findViewById(R.id.tv_yuyin_times);
        // The divider is looked up under the plain id "view".
        line_view = (View) headerView.findViewById(R.id.view);
        ll_ranking = (LinearLayout) headerView.findViewById(R.id.ll_ranking);
        iv_jin = (ImageView) headerView.findViewById(R.id.iv_jin);
        tv_jin = (TextView) headerView.findViewById(R.id.tv_jin);
        iv_yin = (ImageView) headerView.findViewById(R.id.iv_yin);
        tv_yin = (TextView) headerView.findViewById(R.id.tv_yin);
        iv_tong = (ImageView) headerView.findViewById(R.id.iv_tong);
        tv_tong = (TextView) headerView.findViewById(R.id.tv_tong);

        // The header's clickable views all route to onClick, which tells them apart by id.
        tv_expand_detail.setOnClickListener(this);
        tv_guanzhu.setOnClickListener(this);
        ll_invite.setOnClickListener(this);
        ll_answer.setOnClickListener(this);
        tv_dianping.setOnClickListener(this);
        ll_yuyin.setOnClickListener(this);
        ll_top_yuyin.setOnClickListener(this);

        // The header is handed to the adapter, which shows it above the comments.
        mAdapter.setHeaderView(headerView);
    }

    /**
     * super runs first and closes the screen, and the event is posted after. Example: baseline
     * "7", one answer added, so mData holds "8" and an event carries "8" with close false. mData
     * is read here, so it needs a completed load.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only posts when the count differs from the value taken at the first load. It uses the
        // same event code as closeQuestion, with close set to false.
        if (!TextUtils.equals(mAnswerNum, mData.getAnswerPeopleNumber())) {
            ChangeItem item = new ChangeItem();
            item.setDynamicId(mDynamicId);
            item.setAnswerNum(mData.getAnswerPeopleNumber());
            item.setClose(false);
            EventBus.getDefault().post(new EventCenter<ChangeItem>(-122, item));
        }
    }
}
