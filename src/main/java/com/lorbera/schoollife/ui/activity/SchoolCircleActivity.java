/*
 * Shows a paged feed of posts for the selected class and lets the user switch class, open details,
 * video or photos, like, collect, comment on, share, delete and publish posts. Paging runs through
 * PullRefreshAndLoadMoreHelper, which calls loadData for each page and is handed the results. The
 * like, collect, comment and delete actions call ApiCircle, and their callbacks change the
 * adapter's list in place and call dataSetChange rather than reloading. The selected class in
 * mCurrentClazz is shared state read by loadData, the publish sheet, isHead and the duty check. A
 * class switch or certain bus events reset the helper and restart at page 1.
 */
package com.lorbera.schoollife.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.api.ApiCircle;
import com.lorbera.schoollife.api.ApiClean;
import com.lorbera.schoollife.model.CircleDetailModel;
import com.lorbera.schoollife.model.CommentModal;
import com.lorbera.schoollife.model.CommentSecModal;
import com.lorbera.schoollife.model.FirstComment;
import com.lorbera.schoollife.model.SchoolCircleModel;
import com.lorbera.schoollife.ui.adapter.SchoolCircleAdapter;
import com.lorbera.schoollife.utils.ArrayUtil;
import com.lorbera.share.ShareLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.utils.RoleUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPagerActivity;

public class SchoolCircleActivity extends BaseActivity implements View.OnClickListener
{
    private SchoolCircleAdapter mAdapter;
    /**
     * Page size sent with every list request and passed to the helper along with each result.
     */
    private int PAGE_SIZE = 10;
    /**
     * Owns paging: it calls back into loadData with a page number and gets each page's outcome
     * through loadingSuccessByTotalCount or loadingFail.
     */
    private PullRefreshAndLoadMoreHelper<SchoolCircleAdapter> mPLHelper;
    private TextView tv_cirlce_title;
    /**
     * Class whose feed is shown. It is null when UserPreferences has no selected class, and
     * loadData then reports an empty result without a request. A choice in showClassDialog
     * replaces it for this screen only; nothing here writes it back to UserPreferences.
     */
    private ClazzModel mCurrentClazz;
    /**
     * Kept in a field because the sheet's clicks arrive in this activity's onClick, which must
     * cancel it, and getIfPublish also cancels it after its request.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Share link prefix built once in initViewsAndEvents. It ends in "id=" so the post id can be
     * appended at share time.
     */
    private String shareAddress;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread delivered the
     * event.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getContentViewLayoutID()
    {
        return R.layout.activity_school_circle;
    }

    @Override
    protected void initViewsAndEvents()
    {
        // The server address and server type are fixed when the screen is built. onShareClick adds
        // each post's id to the end.
        shareAddress = FrameworkLibManager.getLibListener().getWxServerAddr() + "/classDynamicsShare-jb-jiaoshi/index.html?serverType="+FrameworkLibManager.getLibListener().getServerType()+"&id=";
        initTitleBar(null, true);
        mTitleBarView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        tv_cirlce_title = $(R.id.tv_cirlce_title, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showClassDialog();
            }
        });
        // For role id "11" the title loses its compound drawables, but its click listener is still
        // set, so the class dialog can still open.
        if (UserPreferences.getCurrentUserRole().getRoleId().equals("11"))
        {
            tv_cirlce_title.setCompoundDrawables(null, null, null, null);
        }
        mCurrentClazz = UserPreferences.getSelectClass();
        if (mCurrentClazz != null)
        {
            tv_cirlce_title.setText(mCurrentClazz.getClazzName());
        }
        // The publish icon appears only for role id "3" and only when the selected class id is not
        // "0". It is hidden when no class is selected.
        if (UserPreferences.getCurrentUserRole().getRoleId().equals("3") && mCurrentClazz != null && !mCurrentClazz.getClazzId().equals("0"))
        {
            mTitleBarView.setRightIcon(R.drawable.xiaoyuanshenghuo_icon_fabu, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showPublishDialog();
                }
            });
        }
        MultiStateView multiStateView = $(R.id.multiStateView);
        PtrFrameLayout ptrFrame = $(R.id.ptrFrame);
        RecyclerView recyclerView = $(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // A spacing of 10 dp converted to pixels. See SpacesItemDecoration for where it is
        // applied.
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10)));
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
        // Registers the list with the pull frame. How the frame uses it is up to that class.
        ptrFrame.addUseLazyPapingTouchSlopView(recyclerView);
        mAdapter = new SchoolCircleAdapter(mContext);
        mAdapter.setOnItemClickListener(new SchoolCircleAdapter.OnItemClickListener()
        {
            @Override
            public void onSeeDetailClick(int position)
            {
                // Posts of type "4" open CircleDetailActivity and all other types open
                // ActiveDetailActivity. Both get the post id under the "id" extra.
                if ("4".equals(mAdapter.getList().get(position).getType()))
                {
                    Intent intent = new Intent(SchoolCircleActivity.this, CircleDetailActivity.class);
                    intent.putExtra("id", mAdapter.getList().get(position).getId());
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(SchoolCircleActivity.this, ActiveDetailActivity.class);
                    intent.putExtra("id", mAdapter.getList().get(position).getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onAddSecCommentClick(List<CommentModal> commentFirstList, String dynamicId, String toId,
                    int position)
            {
                // Called from a comment row, with that row's first-level list and reply target, so
                // showFullScreenDialog takes its second-level branch whenever either one is
                // non-empty.
                showFullScreenDialog(commentFirstList, dynamicId, toId, position);
            }

            @Override
            public void onCollectClick(int position)
            {
                doCollect(position);
            }

            @Override
            public void onLikeClick(int position)
            {
                doLike(position);
            }

            @Override
            public void onPingLunClick(int position)
            {
                // Passes a null list and an empty reply target, so showFullScreenDialog always
                // posts a first-level comment here.
                showFullScreenDialog(null, mAdapter.getList().get(position).getId(), "", position);
            }

            @Override
            public void onShareClick(int position)
            {
                String imgPath;
                // The first image is the share thumbnail. With a null or empty image list a fixed
                // default image URL is used instead.
                if (mAdapter.getList().get(position).getImageList() != null && mAdapter.getList().get(position)
                                                                                       .getImageList()
                                                                                       .size() > 0)
                {
                    imgPath = mAdapter.getList().get(position).getImageList().get(0);
                }
                else
                {
                    imgPath = "https://images.example/image/129_129.png";
                }
                String imgContent = mAdapter.getList().get(position).getText();
                // The share link is the prefix plus this post's id. For a post with id "57" it is
                // shareAddress followed by "57".
                ShareLibManager.OneKeyShare(SchoolCircleActivity.this, imgContent, "", imgPath, shareAddress + mAdapter.getList().get(position).getId());
            }

            @Override
            public void onVideoClick(int position)
            {
                // Assumes the post has a file. getFile() is used without a null check, so this
                // must only fire for posts that carry a video.
                String file_path = mAdapter.getList().get(position).getFile().getFile_path();
                String file_name = mAdapter.getList().get(position).getFile().getFile_name();
                SmallVideoPlayerActivity.startActivity(SchoolCircleActivity.this, file_path, file_name);
            }

            @Override
            public void onSeeBigPhotoClick(int position)
            {
                Intent intent = new Intent(SchoolCircleActivity.this, PhotoPagerActivity.class);
                // Always opens the pager on the first image, whichever thumbnail was tapped, with
                // deletion turned off.
                intent.putExtra("current_item", 0);
                intent.putStringArrayListExtra("photos", mAdapter.getList().get(position).getImageList());
                intent.putExtra("show_delete", false);
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(int position)
            {
                // The delete request is sent only after the user confirms. The null argument means
                // nothing is run on cancel.
                mDialog.showConfirmDialog("确定要删除吗？", null, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deleteDynamic(position);
                    }
                });
            }
        });
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, recyclerView, mAdapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener()
                {
                    @Override
                    public void loadListData(int page)
                    {
                        // The helper chooses the page number. It passes 1 for a first load or a
                        // refresh.
                        loadData(page);
                        TLog.i(TAG_LOG, "initViewsAndEvents -- loadListData ...");
                    }

                    @Override
                    public boolean checkCanDoRefresh()
                    {
                        // Pull to refresh is always allowed, whatever the list's scroll state.
                        return true;
                    }
                });
        mPLHelper.addPullToRefrensh(ptrFrame);
        // State 2 of the multi-state view shows the empty-feed layout.
        multiStateView.setViewForState(R.layout.empty_dyna_view, 2);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        // Starts the first load at page 1, which goes through loadListData into loadData.
        mPLHelper.loadingStart(1);
    }

    /**
     * Lists the cached classes by name. A null or empty class list shows no dialog.
     */
    private void showClassDialog()
    {
        final List<ClazzModel> list = UserPreferences.getClassList();
        if (list != null && list.size() > 0)
        {
            List<String> names = new ArrayList<>();
            for (ClazzModel clazz : list)
            {
                names.add(clazz.getClazzName());
            }
            // Sized array for toArray, so the names are copied into it in class-list order. The
            // chosen index then lines up with list.
            String[] dialogItem = new String[names.size()];
            mDialog.showChooseDialog(this, names.toArray(dialogItem), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    mCurrentClazz = list.get(which);
                    tv_cirlce_title.setText(mCurrentClazz.getClazzName());
                    // Resets the helper before loading page 1, so rows of the old class are not
                    // kept alongside the new one.
                    mPLHelper.resetView();
                    mPLHelper.loadingStart(1);
                }
            });
        }
    }

    /**
     * Fetches one page of posts for mCurrentClazz and reports it to mPLHelper. The class id must
     * be a decimal integer string, because Integer.parseInt throws otherwise.
     */
    private void loadData(final int page)
    {
        TLog.i(TAG_LOG, "loadData ... page :" + page);
        if (this.mCurrentClazz == null)
        {
            // With no class selected the helper gets an empty list with total 0 and no request is
            // sent.
            mPLHelper.loadingSuccessByTotalCount(new ArrayList<CircleDetailModel>(), 0, PAGE_SIZE);
            return;
        }
        ApiCircle.getCircleList(mContext, Integer.parseInt(this.mCurrentClazz.getClazzId()), page, PAGE_SIZE,
                new ApiBase.ResponseMoldel<SchoolCircleModel>()
                {
                    @Override
                    public void onSuccess(SchoolCircleModel response)
                    {
                        List<CircleDetailModel> List = response.getDatas();
                        // Hands the helper this page's items, the server total and PAGE_SIZE. With
                        // total 23 and size 10 there are three pages in all.
                        mPLHelper.loadingSuccessByTotalCount(List, response.getTotal(), PAGE_SIZE);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg)
                    {
                        // Only the error message goes to the helper. The error code is dropped.
                        mPLHelper.loadingFail(errMsg);
                    }
                });
    }

    /**
     * 弹出底部评论输入框；没有回复对象且没有一级评论列表时发表一级评论，否则发表二级评论
     *
     * @param commentFirstList 一级评论列表
     * @param dynamicId        动态 id
     * @param toId             回复对象 id
     * @param position         位置
     */
    public void showFullScreenDialog(final List<CommentModal> commentFirstList, final String dynamicId, final String toId, final int position)
    {
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext, R.style.BottomSheetEdit);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_comment, null);
        dialog.setContentView(rootView);
        final EditText editContent = (EditText) rootView.findViewById(R.id.et_input);
        editContent.setHint("评论");
        final Button bt_send = (Button) rootView.findViewById(R.id.bt_send);
        // Send starts disabled and grey. The first text change of any kind enables it, and it
        // stays enabled even if the text is then erased.
        bt_send.setEnabled(false);
        bt_send.setBackground(getResources().getDrawable(R.drawable.corner_btn_normal_gray));
        bt_send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The enabled button can still be pressed with blank text, so a whitespace-only or
                // empty input is checked again here and shows a toast instead of sending.
                if (TextUtils.isEmpty(editContent.getText().toString().trim()))
                {
                    Toast.makeText(SchoolCircleActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The sheet is closed before the request, so a failed send loses the typed text
                // and only a toast remains.
                dialog.dismiss();

                // Either a non-empty reply target or a non-empty first-level list selects a reply.
                // Only a null or empty list together with an empty toId posts a top-level comment.
                if (!TextUtils.isEmpty(toId) || !ArrayUtil.isEmpty(commentFirstList))
                {
                    // The untrimmed text is sent. Trimming is only used for the emptiness check.
                    addCommentSecond(commentFirstList, toId, dynamicId, editContent.getText().toString(), position);
                }
                else
                {
                    addCommentFirst(dynamicId, editContent.getText().toString(), position);
                }
            }
        });
        editContent.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs on every change, including deletions, and only ever enables the button.
                // Nothing here disables it again.
                bt_send.setEnabled(true);
                bt_send.setBackground(getResources().getDrawable(R.drawable.corner_btn_normal));
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        dialog.show();
    }

    /**
     * Posts a top-level comment. On success it builds the comment row locally from the server's
     * name, ids and the typed text, so the feed is not reloaded.
     */
    private void addCommentFirst(final String dynamicId, final String inputText, final int position)
    {
        ApiCircle.addCommentFirst(mContext, dynamicId, inputText, new ApiBase.ResponseMoldel<FirstComment>()
        {
            @Override
            public void onSuccess(FirstComment response)
            {
                CommentModal commentModal = new CommentModal();
                commentModal.setFirstName(response.getUserName());
                commentModal.setText(inputText);
                commentModal.setId(response.getCommentId());
                commentModal.setUserId(response.getFirstUserId());
                // Appends to the post at position in the adapter's list. The post's first-level
                // comment list must already be non-null here.
                mAdapter.getList().get(position).getCommentFirstList().add(commentModal);
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int errCode, String errMsg)
            {
                mToast.showMessage(errMsg);
            }
        });
    }

    /**
     * Posts a reply. The server returns the sender's name, and the reply is added under the
     * first-level comment at index position in CommentFirstList.
     */
    private void addCommentSecond(final List<CommentModal> CommentFirstList, final String toId, String dynamicId,
            final String inputText, final int position)
    {
        ApiCircle.addCommentSecond(mContext, toId, dynamicId, inputText, new ApiBase.ResponseMoldel<String>()
        {
            @Override
            public void onSuccess(String fromName)
            {
                CommentSecModal commentSecond = new CommentSecModal();
                commentSecond.setFromName(fromName);
                commentSecond.setText(inputText);
                // The reply's target name comes from the first-level comment at position, not from
                // toId.
                commentSecond.setToName(CommentFirstList.get(position).getFirstName());
                // The second-level list is created on first use, so the first reply to a comment
                // can still be added.
                if (CommentFirstList.get(position).getCommentSecondList() == null)
                {
                    ArrayList<CommentSecModal> commentSecondList = new ArrayList<>();
                    CommentFirstList.get(position).setCommentSecondList(commentSecondList);
                }
                CommentFirstList.get(position).getCommentSecondList().add(commentSecond);
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int errCode, String errMsg)
            {
                mToast.showMessage(errMsg);
            }
        });
    }

    /**
     * Asks the server to toggle collection, then flips the local flag and count to match. If the
     * flag is "0" it becomes "1" and the count goes up, so 5 becomes 6. Any other value becomes
     * "0" and the count goes down.
     */
    private void doCollect(final int position)
    {
        ApiCircle.addDynamicCollection(mContext, mAdapter.getList().get(position).getId(),
                new ApiBase.ResponseMoldel<Object>()
                {
                    @Override
                    public void onSuccess(Object response)
                    {
                        int collectCount = mAdapter.getList().get(position).getCollectedCount();
                        if (mAdapter.getList().get(position).getIfCollected().equals("0"))
                        {
                            mAdapter.getList().get(position).setIfCollected("1");
                            collectCount++;
                            mToast.showMessage("收藏成功");
                        }
                        else
                        {
                            mAdapter.getList().get(position).setIfCollected("0");
                            collectCount--;
                            mToast.showMessage("取消了收藏");
                        }
                        mAdapter.getList().get(position).setCollectedCount(collectCount);
                        mAdapter.dataSetChange();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg)
                    {
                        mToast.showMessage(errMsg);
                    }
                });
    }

    /**
     * Works like doCollect for likes. A flag of "0" becomes "1" and the count rises by one,
     * otherwise the flag becomes "0" and the count falls by one. No toast is shown on success.
     */
    private void doLike(final int position)
    {
        ApiCircle.addDynamicLike(mContext, mAdapter.getList().get(position).getId(),
                new ApiBase.ResponseMoldel<Object>()
                {
                    @Override
                    public void onSuccess(Object response)
                    {
                        int likecount = mAdapter.getList().get(position).getLikeCount();
                        if (mAdapter.getList().get(position).getIfLike().equals("0"))
                        {
                            mAdapter.getList().get(position).setIfLike("1");
                            likecount++;
                        }
                        else
                        {
                            mAdapter.getList().get(position).setIfLike("0");
                            likecount--;
                        }
                        mAdapter.getList().get(position).setLikeCount(likecount);
                        mAdapter.dataSetChange();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg)
                    {
                        mToast.showMessage(errMsg);
                    }
                });
    }

    /**
     * Removes the row by position only after the server confirms. The index is the one captured
     * when delete was tapped.
     */
    private void deleteDynamic(final int position)
    {
        ApiCircle.addDeleteDynamic(mContext, mAdapter.getList().get(position).getId(),
                new ApiBase.ResponseMoldel<Object>()
                {
                    @Override
                    public void onSuccess(Object response)
                    {
                        mToast.showMessage("删除成功");
                        mAdapter.getList().remove(position);
                        mAdapter.dataSetChange();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg)
                    {
                        mToast.showMessage(errMsg);
                    }
                });
    }

    /**
     * Builds the publish sheet. The post entry is always made visible, the activity entry only for
     * the class's head teacher, and the duty entry only for a head teacher whose stage is not
     * nursery school. isHead needs mCurrentClazz to be non-null.
     */
    public void showPublishDialog()
    {
        mBottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetEdit);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_publish, null);
        LinearLayout ll_publish_dynamic = (LinearLayout) rootView.findViewById(R.id.ll_publish_dynamic);
        LinearLayout ll_publish_activity = (LinearLayout) rootView.findViewById(R.id.ll_publish_activity);
        LinearLayout ll_publish_duty = (LinearLayout) rootView.findViewById(R.id.ll_publish_duty);
        ll_publish_dynamic.setVisibility(View.VISIBLE);
        TextView tv_cancle = (TextView) rootView.findViewById(R.id.tv_cancle);
        // All four views share this activity as their listener, and onClick tells them apart by
        // view id.
        ll_publish_dynamic.setOnClickListener(this);
        ll_publish_activity.setOnClickListener(this);
        ll_publish_duty.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        if (isHead() && !RoleUtil.isNurserySchool(UserPreferences.getCurrentUserRole().getStageState()))
        {
            ll_publish_duty.setVisibility(View.VISIBLE);
        }
        if (isHead())
        {
            ll_publish_activity.setVisibility(View.VISIBLE);
        }
        mBottomSheetDialog.setContentView(rootView);
        mBottomSheetDialog.show();
    }

    /**
     * Dispatches the publish sheet's clicks. Cancel, post and activity close the sheet at once.
     * Duty leaves it open until getIfPublish gets a non-null response.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.tv_cancle)
        {
            mBottomSheetDialog.cancel();
        }
        else if (id == R.id.ll_publish_dynamic)
        {
            startActivity(new Intent(this, PublishActivity.class));
            mBottomSheetDialog.cancel();
        }
        else if (id == R.id.ll_publish_activity)
        {
            // No parameters are passed. The native web page is chosen only by the
            // "class-activity-create" name.
            Map<String, String> mapParams = null;
            FrameworkLibManager.getLibListener().startNativeWeb(mContext, "class-activity-create", mapParams);
            mBottomSheetDialog.cancel();
        }
        else if (id == R.id.ll_publish_duty)
        {
            getIfPublish();
        }
    }

    /**
     * Asks whether duty is published for the selected class. A response of "1" opens the duty
     * list. Any other non-null value opens the duty editor with -1 as its second argument. A null
     * response does nothing and leaves the sheet open.
     */
    private void getIfPublish()
    {
        ApiClean.getIfPublish(mContext, Integer.parseInt(mCurrentClazz.getClazzId()),
                new ApiBase.ResponseMoldel<String>()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        if (response != null)
                        {
                            if ("1".equals(response))
                            {
                                DutyListActivity.startActivity(mContext, mCurrentClazz.getClazzId());
                            }
                            else
                            {
                                PublishDutyActivity
                                        .startActivity(mContext, Integer.parseInt(mCurrentClazz.getClazzId()), -1);
                            }
                            mBottomSheetDialog.cancel();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg)
                    {
                        mToast.showMessage(errMsg);
                    }
                });
    }

    /**
     * Adds a gap of the given pixels below every item and above only the first. With a 10 dp gap,
     * items are separated by 10 dp and the list starts 10 dp from the top.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration
    {
        private int space;

        public SpacesItemDecoration(int space)
        {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            outRect.bottom = space;
            // Uses the layout position, so the top gap follows whichever item is first in the
            // adapter.
            if (parent.getChildLayoutPosition(view) == 0)
            {
                outRect.top = space;
            }
        }
    }

    @Override
    protected void onEventComming(EventCenter eventCenter)
    {
        // The base class handles the event first, then this screen reacts to its own codes.
        super.onEventComming(eventCenter);
        switch (eventCenter.getEventCode())
        {
            // Event code 108 resets paging and reloads page 1 right away on the delivering thread.
            case 108:
                mPLHelper.resetView();
                mPLHelper.loadingStart(1);
                break;
            // Event code -1000 carries a map, and only its "actionName" of
            // "create-activity-success" causes a reload. The map must hold that key, because the
            // equals call is made on the value it returns.
            case -1000:
                Map<String, String> map = (Map) eventCenter.getData();
                String actionName = map.get("actionName");
                if (actionName.equals("create-activity-success"))
                {
                    // Posted to the main-looper handler so the reset and reload run on the UI
                    // thread.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mPLHelper.resetView();
                            mPLHelper.loadingStart(1);
                        }
                    });
                }
        }
    }

    /**
     * True only when the selected class's head teacher id equals the current user's real user id.
     * mCurrentClazz and its head teacher id must be non-null.
     */
    private boolean isHead()
    {
        if (mCurrentClazz.getHeadTeacherId().equals(UserPreferences.getUserInfo().getRealUserId()))
        {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Posted after super.onBackPressed, so listeners get event code -117 as this screen is
        // finishing.
        EventBus.getDefault().post(new EventCenter<String>(-117));
    }

    /**
     * No extras are read. The screen takes its class and role only from UserPreferences.
     */
    @Override
    protected void getBundleExtras(Bundle extras)
    {

    }
}
