/*
 * Shows the user's collected teaching-circle posts in a paged pull-to-refresh list, with one tab
 * for each class in the stored class list. Tapping a tab stores its index in mCurrentPosition and
 * restarts loading at page 1. mPLHelper then calls loadData, which fetches the collection list for
 * the class at that index and hands the unwrapped posts back to the helper. Collect, like, delete
 * and comment actions call ApiCircle and, on success, edit the adapter's list in place and call
 * dataSetChange, so the row updates without a reload. The first load waits until the fragment is
 * first visible.
 */
package com.hs.jiaobei.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.schoollife.api.ApiCircle;
import com.lorbera.schoollife.model.CircleDetailModel;
import com.lorbera.schoollife.model.CollectCircleModel;
import com.lorbera.schoollife.model.CommentModal;
import com.lorbera.schoollife.model.CommentSecModal;
import com.lorbera.schoollife.model.DynamicModel;
import com.lorbera.schoollife.model.FirstComment;
import com.lorbera.schoollife.ui.activity.ActiveDetailActivity;
import com.lorbera.schoollife.ui.activity.CircleDetailActivity;
import com.lorbera.schoollife.ui.adapter.SchoolCircleAdapter;
import com.lorbera.schoollife.utils.ArrayUtil;
import com.lorbera.share.ShareLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * 教学圈动态
 *
 */

public class UserCollectedClassCircleFragment extends BaseLazyFragment {
    /**
     * Every item callback indexes this adapter's list by the position captured at click time, and
     * the server callbacks read the list again by that same position when the response arrives.
     */
    private SchoolCircleAdapter mAdapter;

    /**
     * Drives paging: it calls loadListData(page) and receives results through
     * loadingSuccessByTotalCount or loadingFail.
     */
    private PullRefreshAndLoadMoreHelper<SchoolCircleAdapter> mPLHelper;
    private TabLayout mTabLayout;
    /**
     * Classes in tab order, so tab i corresponds to mClazzlist.get(i); may be null or empty, in
     * which case no tabs are created.
     */
    private List<ClazzModel> mClazzlist;

    String TAG = "collected_test";

    /**
     * Index of the selected tab and of its class in mClazzlist; it starts at 0, so the first load
     * uses the first class.
     */
    private int mCurrentPosition = 0;
    /**
     * Sent to the server as the page size and passed to the helper together with the server's
     * total count.
     */
    private int PAGE_SIZE = 10;
    /**
     * Share link prefix that ends with an empty id parameter; onShareClick appends the post id to
     * complete it.
     */
    private String shareAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment creation from the server address and server type supplied by the
        // framework listener.
        shareAddress = FrameworkLibManager.getLibListener().getWxServerAddr() + "/classDynamicsShare-jb-jiaoshi/index.html" +
                "?serverType=" + FrameworkLibManager.getLibListener().getServerType() + "&id=";
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_user_colected_class_circle;
    }

    @Override
    protected void initViewsAndEvents() {
        mTabLayout = $(R.id.tablayout);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Tab titles are gathered in the same order as mClazzlist, which keeps tab indexes and
        // class indexes aligned.
        mClazzlist = UserPreferences.getClassList();
        ArrayList<String> strings = new ArrayList<>();
        if (mClazzlist != null && mClazzlist.size() > 0) {
            for (ClazzModel clazzModel : mClazzlist) {
                strings.add(clazzModel.getClazzName());
            }
        }

        // The tab click listeners only read mPLHelper when clicked, so creating the tabs before
        // mPLHelper is assigned further down is fine.
        setTabs(mTabLayout, getLayoutInflater(), strings);

        MultiStateView mMultiStateView = $(R.id.multiStateView);
        PtrFrameLayout ptrFrameLayout = $(R.id.ptrFrame);

        RecyclerView recyclerView = $(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Ten dp converted to pixels for the gap between cards.
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10)));//px
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
        ptrFrameLayout.addUseLazyPapingTouchSlopView(recyclerView);

        mAdapter = new SchoolCircleAdapter(mContext);
        mAdapter.setOnItemClickListener(new SchoolCircleAdapter.OnItemClickListener() {
            @Override
            public void onSeeDetailClick(int position) {
                // Posts of type "4" open CircleDetailActivity and all other types open
                // ActiveDetailActivity; both receive the post id under "id".
                if ("4".equals(mAdapter.getList().get(position).getType())) {
                    Intent intent = new Intent(getContext(), CircleDetailActivity.class);
                    intent.putExtra("id", mAdapter.getList().get(position).getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), ActiveDetailActivity.class);
                    intent.putExtra("id", mAdapter.getList().get(position).getId());
                    startActivity(intent);
                }

            }

            @Override
            public void onCollectClick(int position) {
                doCollect(position);
            }

            @Override
            public void onLikeClick(int position) {
                doLike(position);
            }

            @Override
            public void onPingLunClick(int position) {
                // A null comment list and an empty firstId make the send button in
                // showFullScreenDialog post a top-level comment on this post.
                showFullScreenDialog(null, mAdapter.getList().get(position).getId(), "", position);
            }

            @Override
            public void onShareClick(int position) {
                String imgUrl;
                // Uses the post's first image as the share thumbnail, or a fixed default image
                // when the post has none.
                if (mAdapter.getList().get(position).getImageList() != null && mAdapter.getList().get(position).getImageList().size() > 0) {
                    imgUrl = mAdapter.getList().get(position).getImageList().get(0);
                } else {
                    imgUrl = "https://images.example/image/129_129.png";
                }
                // The share link is shareAddress followed by the post id.
                String title = mAdapter.getList().get(position).getTeacherName() + "的动态";
                String text = mAdapter.getList().get(position).getText();
                ShareLibManager.OneKeyShare(getActivity(), title, text, imgUrl, shareAddress + mAdapter.getList().get(position).getId());
            }

            @Override
            public void onVideoClick(int position) {
                String file_path = mAdapter.getList().get(position).getFile().getFile_path();
                String file_name = mAdapter.getList().get(position).getFile().getFile_name();
                SmallVideoPlayerActivity.startActivity(getContext(), file_path, file_name);
            }

            @Override
            public void onSeeBigPhotoClick(int position) {
                Intent intent = new Intent(getContext(), PhotoPagerActivity.class);
                intent.putExtra("current_item", 0);
                // The cast only succeeds if getImageList returns an ArrayList at runtime; the
                // pager opens on the first photo with deletion hidden.
                intent.putStringArrayListExtra("photos", (ArrayList<String>) mAdapter.getList().get(position).getImageList());
                intent.putExtra("show_delete", false);
                startActivity(intent);
            }

            @Override
            public void onAddSecCommentClick(List<CommentModal> commentFirstList, String id, String firstId, int position) {
                // Passes the reply target through; a non-empty firstId or comment list routes the
                // send to addCommentSecond.
                showFullScreenDialog(commentFirstList, id, firstId, position);
            }

            @Override
            public void onDeleteClick(int position) {
                // The delete request is sent only after the user confirms the dialog.
                mDialog.showConfirmDialog("确定要删除吗？", null, new Runnable() {
                    @Override
                    public void run() {
                        deleteDynamic(position);
                    }
                });
            }
        });

        // loadListData forwards the helper's page number to loadData; checkCanDoRefresh returning
        // true allows pull-to-refresh at any time.
        mPLHelper = new PullRefreshAndLoadMoreHelper(mContext, recyclerView, mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {

            @Override
            public void loadListData(int page) {
                loadData(page);
                TLog.i(TAG_LOG, "initViewsAndEvents -- loadListData ...");
            }

            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }

        });//加载分页监听

        mPLHelper.addPullToRefrensh(ptrFrameLayout);
        // 2: empty state
        mMultiStateView.setViewForState(R.layout.empty_dyna_view, 2);
        mPLHelper.setFirstLoadingAndFailViewDefault(mMultiStateView);
        mPLHelper.addLoadMoreView();
    }

    /**
     * Creates one tab with a custom view for each class name. The class switch is handled by a
     * click listener on that custom view rather than by a TabLayout selection listener.
     */
    private void setTabs(TabLayout tabLayout, LayoutInflater inflater, ArrayList<String> strings) {
        for (int i = 0; i < strings.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = inflater.inflate(R.layout.tab_item_collected_circle, null);
            // Copied into a local variable because the anonymous listener can capture only
            // effectively final locals.
            int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index must be stored before loadingStart(1), because loadData reads
                    // mCurrentPosition when the helper requests the page.
                    mCurrentPosition = finalI;
                    tabLayout.getTabAt(finalI).select();
                    mPLHelper.resetView();
                    mPLHelper.loadingStart(1);
                }
            });
            tab.setCustomView(view);
            TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
            tv_tab.setText(strings.get(i));
            tabLayout.addTab(tab);
        }
    }

    @Override
    protected void onFirstUserVisible() {
        // The first request waits until the fragment is first shown; onUserVisible is empty, so
        // showing the fragment again does not reload.
        mPLHelper.loadingStart(1);
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    /**
     * Opens a bottom-sheet comment box whose send button starts disabled and grey. Sending checks
     * the trimmed text for emptiness but posts the untrimmed text. A top-level comment is posted
     * only when firstId is empty and the list is empty; otherwise a reply is posted. For example,
     * onPingLunClick passes (null, id, "", position), which leads to addCommentFirst.
     */
    public void showFullScreenDialog(List<CommentModal> commentFirstList, String id, String firstId, int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext, R.style.BottomSheetEdit);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_comment, null);
        dialog.setContentView(view);

        final EditText editContent = (EditText) view.findViewById(R.id.et_input);
        editContent.setHint("评论");
        final Button bt_send = (Button) view.findViewById(R.id.bt_send);
        bt_send.setEnabled(false);
        bt_send.setBackground(getResources().getDrawable(R.drawable.corner_btn_normal_gray));
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace shows a toast and returns, leaving the
                // dialog open for editing.
                if (TextUtils.isEmpty(editContent.getText().toString().trim())) {
                    Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The dialog closes before the request is sent, so a failure is reported only
                    // by a toast and the typed text is lost.
                    dialog.dismiss();
                    if (TextUtils.isEmpty(firstId) && ArrayUtil.isEmpty(commentFirstList)) {
                        addCommentFirst(id, editContent.getText().toString(), position);
                    } else {
                        addCommentSecond(commentFirstList, firstId, id, editContent.getText().toString(), position);
                    }
                }
            }
        });
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change enables the button, including deleting back to empty; the empty
                // check in the click handler covers that case.
                bt_send.setEnabled(true);
                bt_send.setBackground(getResources().getDrawable(R.drawable.corner_btn_normal));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        dialog.show();
    }

    /**
     * @param itemId        动态id
     * @param commentString 评论内容
     * @param position      此评论属于第几条动态
     */
    private void addCommentFirst(final String itemId, final String commentString, final int position) {
        // On success, builds a CommentModal from the server's user name, comment id and user id
        // plus the locally typed text, then appends it to the first-level comments of the post at
        // position.
        ApiCircle.addCommentFirst(mContext, itemId, commentString, new ApiBase.ResponseMoldel<FirstComment>() {
            @Override
            public void onSuccess(FirstComment firstComment) {
                CommentModal comment = new CommentModal();
                comment.setFirstName(firstComment.getUserName());
                comment.setText(commentString);
                comment.setId(firstComment.getCommentId());
                comment.setUserId(firstComment.getFirstUserId());
                //加入到评论集合
                mAdapter.getList().get(position).getCommentFirstList().add(comment);
                //通知adapter更新界面
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * 评论下的评论
     *
     * @param commentFirstList 一级评论集合
     * @param firstId          发起评论的人的id
     * @param commentString    评论内容
     */
    private void addCommentSecond(final List<CommentModal> commentFirstList, String firstId, final String itemId, final String commentString, final int position) {
        // The server returns the sender's name on success. The entry at position in
        // commentFirstList supplies the reply's target name and receives the new second-level
        // comment.
        ApiCircle.addCommentSecond(mContext, firstId, itemId, commentString, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String fromName) {
                CommentSecModal commentSecond = new CommentSecModal();
                commentSecond.setFromName(fromName);
                commentSecond.setText(commentString);
                commentSecond.setToName(commentFirstList.get(position).getFirstName());
                // The second-level list is created on demand so that the add below has a list to
                // append to.
                if (commentFirstList.get(position).getCommentSecondList() == null) {
                    ArrayList<CommentSecModal> list = new ArrayList<>();
                    commentFirstList.get(position).setCommentSecondList(list);
                }
                commentFirstList.get(position).getCommentSecondList().add(commentSecond);
                //通知adapter更新界面
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * Sends the collect request and, on success, flips the local flag and count. For example,
     * ifCollected "0" with a count of 5 becomes "1" with 6 and shows a success toast. Any value
     * other than "0" is treated as collected and decremented.
     */
    private void doCollect(final int position) {
        ApiCircle.addDynamicCollection(mContext, mAdapter.getList().get(position).getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                int collectCount = mAdapter.getList().get(position).getCollectedCount();
                if (mAdapter.getList().get(position).getIfCollected().equals("0")) {
                    mAdapter.getList().get(position).setIfCollected("1");
                    collectCount++;
                    mToast.showMessage("收藏成功");
                } else {
                    mAdapter.getList().get(position).setIfCollected("0");
                    collectCount--;
                    mToast.showMessage("取消了收藏");
                }
                mAdapter.getList().get(position).setCollectedCount(collectCount);
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * Works like doCollect but without a toast. For example, ifLike "1" with a count of 3 becomes
     * "0" with 2; getIfLike must not be null, or equals throws.
     */
    private void doLike(final int position) {
        ApiCircle.addDynamicLike(mContext, mAdapter.getList().get(position).getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                int likeCount = mAdapter.getList().get(position).getLikeCount();
                if (mAdapter.getList().get(position).getIfLike().equals("0")) {
                    mAdapter.getList().get(position).setIfLike("1");
                    likeCount++;
                } else {
                    mAdapter.getList().get(position).setIfLike("0");
                    likeCount--;
                }
                mAdapter.getList().get(position).setLikeCount(likeCount);
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * The row is removed only after the server confirms the delete, using the position captured
     * when the item was clicked.
     */
    private void deleteDynamic(final int position) {
        ApiCircle.addDeleteDynamic(mContext, mAdapter.getList().get(position).getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                mToast.showMessage("删除成功");
                mAdapter.getList().remove(position);
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    //刷新数据
    private void loadData(int page) {
        TLog.i(TAG_LOG, "loadData ... page :" + page);
        // With no classes there are no tabs, so no request is sent. The case is reported, and
        // mPLHelper is given an empty page so the list leaves its loading state.
        if (mClazzlist == null || mClazzlist.size() == 0) {
            CrashReportUtil.postCatchedException("mClazzlist is null");
            // An empty list with a total of 0 lets the helper finish loading and show its empty
            // state.
            mPLHelper.loadingSuccessByTotalCount(new ArrayList<CircleDetailModel>(), 0, PAGE_SIZE);
        } else {
            // The class id is parsed as an int, so a non-numeric id throws NumberFormatException
            // before any request is made.
            ApiCircle.getAppPageCollectionList(mContext, Integer.parseInt(mClazzlist.get(mCurrentPosition).getClazzId()), page, PAGE_SIZE,
                    new com.lorbera.framework.ApiBase.ResponseMoldel<CollectCircleModel>() {
                        @Override
                        public void onSuccess(CollectCircleModel resp) {
                            // Each DynamicModel wraps one post; unwrapping them gives the adapter
                            // the CircleDetailModel items it displays.
                            List<DynamicModel> models = resp.getDatas();

                            List<CircleDetailModel> circleDetailModels = new ArrayList<>();
                            for (DynamicModel model : models
                                    ) {
                                circleDetailModels.add(model.getDynamic());
                            }
                            // The server's total, together with PAGE_SIZE, gives the helper what
                            // it needs to judge whether more pages remain.
                            mPLHelper.loadingSuccessByTotalCount(circleDetailModels, resp.getTotal(), PAGE_SIZE);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // The server message goes to the helper so it can show its failure
                            // state.
                            mPLHelper.loadingFail(msg);
                        }
                    });
        }
    }

    //自定义RecyclerView分隔线样式
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Gap in pixels; the caller has already converted it from dp.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        /**
         * Every item gets the gap below it, and only the item at adapter position 0 also gets it
         * above, so the list starts with the same spacing as between cards.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

}
