/*
 * Shows a five-post preview of the selected class's circle and lets the user open, like, collect,
 * comment on, reply to, share, play, view photos of or delete each post. getCircleList fetches the
 * page and setCircleAdapter builds a fresh adapter whose click callbacks look up posts by position
 * in mAdapter's list. The like, collect, comment and delete calls then change that same list in
 * place and call dataSetChange instead of fetching again. tv_empty's visibility also acts as a
 * flag that turns off the "more" row. EventBus registration is paired between onCreateView and
 * onDestroyView, and update() or an event with code -117 fetches the preview again.
 */
package com.hs.jiaobei.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.jiaobei.R;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.utils.DialogUtil;
import com.lorbera.recordvideo.utils.ToastUtils;
import com.lorbera.schoollife.api.ApiCircle;
import com.lorbera.schoollife.model.CircleDetailModel;
import com.lorbera.schoollife.model.CommentModal;
import com.lorbera.schoollife.model.CommentSecModal;
import com.lorbera.schoollife.model.FirstComment;
import com.lorbera.schoollife.model.SchoolCircleModel;
import com.lorbera.schoollife.ui.activity.ActiveDetailActivity;
import com.lorbera.schoollife.ui.activity.CircleDetailActivity;
import com.lorbera.schoollife.ui.activity.SchoolCircleActivity;
import com.lorbera.schoollife.ui.adapter.SchoolCircleAdapter;
import com.lorbera.schoollife.utils.ArrayUtil;
import com.lorbera.share.ShareLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

public class SchoolLifeFragment extends Fragment implements ISchoolNews {

    private RecyclerView mRecyclerview_life;

    private SchoolCircleAdapter mAdapter;
    private TextView tv_empty;
    private LinearLayout ll_more;
    /**
     * Share link prefix built in onCreate; onShareClick appends a post id to it.
     */
    private String shareAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The prefix ends in "&id=", so a post with id "42" is shared as this prefix followed by
        // "42".
        shareAddress = FrameworkLibManager.getLibListener().
                getWxServerAddr() + "/classDynamicsShare" + "-jb" + "-jiaoshi" + "/index.html?serverType="
                + FrameworkLibManager.getLibListener().getServerType() + "&id=";


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shool_life, container, false);

        tv_empty = (TextView) view.findViewById(R.id.tv_empty);

        ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_empty is VISIBLE after an empty result or a failed fetch, so the full circle
                // screen opens only when the preview has loaded posts.
                if (tv_empty.getVisibility() != View.VISIBLE) {
                    startActivity(new Intent(getContext(), SchoolCircleActivity.class));
                }
            }
        });

        mRecyclerview_life = (RecyclerView) view.findViewById(R.id.recyclerview_life);
        // Keeps the list out of nested scrolling, so an enclosing scroll parent is not driven by
        // this list's scroll.
        mRecyclerview_life.setNestedScrollingEnabled(false);

        mRecyclerview_life.setLayoutManager(new LinearLayoutManager(getContext()));
        // Puts a 2-pixel gap above every row except the first; see SpacesItemDecoration.
        mRecyclerview_life.addItemDecoration(new SpacesItemDecoration(2));

        getCircleList();

        // Registration lasts only as long as the view, because onDestroyView unregisters.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * The class id must parse as an integer; a non-numeric id throws NumberFormatException before
     * any request is sent.
     */
    private void getCircleList() {
        ClazzModel clazz = UserPreferences.getSelectClass();
        Integer id = Integer.parseInt(clazz.getClazzId());

        // Page 1 with size 5, so at most five posts appear in this preview.
        ApiCircle.getCircleList(getContext(), id, 1, 5, new ApiBase.ResponseMoldel<SchoolCircleModel>() {
            @Override
            public void onSuccess(SchoolCircleModel data) {

                List<CircleDetailModel> datas = data.getDatas();

                // The adapter is replaced even when the list is empty, so old posts do not stay on
                // screen after an empty result.
                setCircleAdapter(datas);

                if (ArrayUtil.isEmpty(datas)) {
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    tv_empty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the previous adapter, if any, stays attached, but the empty view is
                // shown and the "more" row stops responding.
                tv_empty.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each call creates a new adapter. The listener reads mAdapter when a click happens, not when
     * it is created, so every callback sees the list of the latest adapter.
     */
    private void setCircleAdapter(List<CircleDetailModel> datas) {

        mAdapter = new SchoolCircleAdapter(getContext());
        mAdapter.setOnItemClickListener(new SchoolCircleAdapter.OnItemClickListener() {
            @Override
            public void onSeeDetailClick(int itemPosition) {
                // Type "4" opens CircleDetailActivity and any other type opens
                // ActiveDetailActivity. Both get the post id under the "id" extra.
                if ("4".equals(mAdapter.getList().get(itemPosition).getType())) {
                    Intent intent = new Intent(getContext(), CircleDetailActivity.class);
                    intent.putExtra("id", mAdapter.getList().get(itemPosition).getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), ActiveDetailActivity.class);
                    intent.putExtra("id", mAdapter.getList().get(itemPosition).getId());
                    startActivity(intent);
                }

            }

            @Override
            public void onCollectClick(int itemPosition) {
                doCollect(itemPosition);
            }

            @Override
            public void onLikeClick(int itemPosition) {
                doLike(itemPosition);
            }

            @Override
            public void onPingLunClick(int itemPosition) {
                // A null comment list and an empty comment id make showFullScreenDialog post a
                // first-level comment on this post.
                showFullScreenDialog(null, mAdapter.getList().get(itemPosition).getId(), "", itemPosition);
            }

            @Override
            public void onShareClick(int itemPosition) {
                String imageUrl;
                // The first image is the share thumbnail. Posts with no images use a fixed default
                // image.
                if (mAdapter.getList().get(itemPosition).getImageList() != null &&
                        mAdapter.getList().get(itemPosition).getImageList().size() > 0) {
                    imageUrl = mAdapter.getList().get(itemPosition).getImageList().get(0);
                } else {
                    imageUrl = "https://images.example/image/129_129.png";
                }
                // The share title is the teacher's name followed by a fixed suffix, and the body
                // is the post text.
                String title = mAdapter.getList().get(itemPosition).getTeacherName() + "的动态";
                String content = mAdapter.getList().get(itemPosition).getText();

                //分享
                ShareLibManager.OneKeyShare(getActivity(), title, content,
                        imageUrl, shareAddress + mAdapter.getList().get(itemPosition).getId());

            }

            @Override
            public void onVideoClick(int itemPosition) {
                //播放视频
                String videoUrl = mAdapter.getList().get(itemPosition).getFile().getFile_path();
                String videoTitle = mAdapter.getList().get(itemPosition).getFile().getFile_name();
                // Opens the player with the attached file's path and name.
                SmallVideoPlayerActivity.startActivity(getContext(), videoUrl, videoTitle);
            }

            @Override
            public void onSeeBigPhotoClick(int itemPosition) {
                //查看大图
                Intent intent = new Intent(getContext(), PhotoPagerActivity.class);
                // 当前位置
                intent.putExtra("current_item", 0);
                // 图片
                ArrayList<String> data_url = mAdapter.getList().get(itemPosition).getImageList();

                // Passes the post's whole image list. The pager starts at index 0 with deleting
                // turned off.
                intent.putStringArrayListExtra("photos", data_url);

                // 是否显示删除
                intent.putExtra("show_delete", false);
                startActivity(intent);
            }

            @Override
            public void onAddSecCommentClick(List<CommentModal> commentList, String dynamicId, String commentId, int itemPosition) {
                // Passing the comment list and comment id makes the dialog post a reply instead of
                // a first-level comment.
                showFullScreenDialog(commentList, dynamicId, commentId, itemPosition);
            }

            @Override
            public void onDeleteClick(int itemPosition) {
                // The delete request is sent only after the user confirms.
                new DialogUtil(getContext()).showConfirmDialog("确定要删除吗？", null, new Runnable() {
                    @Override
                    public void run() {
                        deleteDynamic(itemPosition);
                    }
                });
            }

        });
        // The list is set before the adapter is attached, so the first layout already has the
        // data.
        mAdapter.setList(datas);
        mRecyclerview_life.setAdapter(mAdapter);
    }

    @Override
    public void update() {
        // Part of ISchoolNews: fetches the preview again and rebuilds the adapter.
        getCircleList();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, so events stop reaching a fragment without
        // views.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Opens a bottom-sheet input. When sent, an empty commentId together with an empty or null
     * commentList posts a first-level comment on dynamicId. Any other combination posts a reply
     * through addCommentSecond.
     */
    public void showFullScreenDialog(final List<CommentModal> commentList, final String dynamicId, final String commentId, final int itemPosition) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetEdit);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_comment, null);
        dialog.setContentView(view);

        final EditText editContent = (EditText) view.findViewById(R.id.et_input);
        editContent.setHint("评论");
        final Button bt_send = (Button) view.findViewById(R.id.bt_send);
        // Send starts disabled and grey. The first text change enables it and turns it to the
        // normal style.
        bt_send.setEnabled(false); //禁用
        bt_send.setBackground(getResources().getDrawable(R.drawable.corner_btn_normal_gray));
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editContent.getText().toString();

                // Blank or whitespace-only input shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(content.trim())) {
                    Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    // The dialog closes before the request goes out. A failure only shows the
                    // server message as a toast.
                    dialog.dismiss();

                    // For example, onPingLunClick passes null and "", so this branch posts a
                    // first-level comment.
                    if (TextUtils.isEmpty(commentId) && ArrayUtil.isEmpty(commentList)) {
                        //一级评论
                        addCommentFirst(dynamicId, editContent.getText().toString(), itemPosition);
                    } else {
                        //二级评论
                        addCommentSecond(commentList, commentId, dynamicId, editContent.getText().toString(), itemPosition);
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

                // Any edit enables the button, even one that deletes back to empty. The trim check
                // in the click handler is what blocks empty text.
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
     * On success, builds a CommentModal from the server's user name, comment id and user id plus
     * the locally typed text. It appends it to the post's first-level comments and redraws without
     * fetching again.
     */
    private void addCommentFirst(String dynamicId, final String comment, final int itemPosition) {
        ApiCircle.addCommentFirst(getContext(), dynamicId, comment, new ApiBase.ResponseMoldel<FirstComment>() {
            @Override
            public void onSuccess(FirstComment data) {
                // 插入一级评论的数据
                CommentModal commentFirst = new CommentModal();
                commentFirst.setFirstName(data.getUserName());
                commentFirst.setText(comment);
                commentFirst.setId(data.getCommentId());
                commentFirst.setUserId(data.getFirstUserId());
                mAdapter.getList().get(itemPosition).getCommentFirstList().add(commentFirst);
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.s(getContext(), msg);
            }
        });
    }

    /**
     * The server answers with the sender's name. The reply is added under the entry at
     * commentFirstList.get(itemPosition) and the list is redrawn.
     */
    private void addCommentSecond(final List<CommentModal> commentFirstList, String commentId, String dynamicId, final String comment, final int itemPosition) {
        ApiCircle.addCommentSecond(getContext(), commentId, dynamicId, comment, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String name) {
                /*
                  上传数据后更新数据
                 */
                final CommentSecModal commentSecond = new CommentSecModal();
                commentSecond.setFromName(name);
                commentSecond.setText(comment);
                // The reply is addressed to the author of that first-level comment.
                commentSecond.setToName(commentFirstList.get(itemPosition).getFirstName());

                // Creates the reply list on first use, so the first reply to a comment does not
                // hit a null list.
                if (commentFirstList.get(itemPosition).getCommentSecondList() == null) {
                    ArrayList<CommentSecModal> commentSecondList = new ArrayList<>();
                    commentFirstList.get(itemPosition).setCommentSecondList(commentSecondList);
                }
                commentFirstList.get(itemPosition).getCommentSecondList().add(commentSecond);
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.s(getContext(), msg);
            }
        });
    }

    /**
     * The same request both collects and uncollects. On success the local flag flips between "0"
     * and "1" and the count moves by one. For example, flag "0" with count 3 becomes flag "1" with
     * count 4.
     */
    private void doCollect(final int itemPosition) {
        ApiCircle.addDynamicCollection(getContext(), mAdapter.getList().get(itemPosition).getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                int collectCount = mAdapter.getList().get(itemPosition).getCollectedCount();
                // Any flag other than "0" counts as already collected, so it is cleared and the
                // count goes down.
                if (mAdapter.getList().get(itemPosition).getIfCollected().equals("0")) {
                    mAdapter.getList().get(itemPosition).setIfCollected("1");
                    collectCount += 1;
                    ToastUtils.s(getContext(), "收藏成功");
                } else {
                    mAdapter.getList().get(itemPosition).setIfCollected("0");
                    collectCount -= 1;
                    ToastUtils.s(getContext(), "取消了收藏");
                }
                mAdapter.getList().get(itemPosition).setCollectedCount(collectCount);
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.s(getContext(), msg);
            }
        });
    }

    /**
     * Like toggle, following the same pattern as doCollect but without a toast. For example, flag
     * "1" with count 5 becomes flag "0" with count 4.
     */
    private void doLike(final int itemPosition) {
        ApiCircle.addDynamicLike(getContext(), mAdapter.getList().get(itemPosition).getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                int likeCount = mAdapter.getList().get(itemPosition).getLikeCount();
                if (mAdapter.getList().get(itemPosition).getIfLike().equals("0")) {
                    mAdapter.getList().get(itemPosition).setIfLike("1");
                    likeCount += 1;
                } else {
                    mAdapter.getList().get(itemPosition).setIfLike("0");
                    likeCount -= 1;
                }
                mAdapter.getList().get(itemPosition).setLikeCount(likeCount);
                mAdapter.dataSetChange();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.s(getContext(), msg);
            }
        });
    }

    private void deleteDynamic(final int itemPosition) {

        // The post is deleted on the server first. The local list changes only after the server
        // reports success.
        ApiCircle.addDeleteDynamic(getContext(), mAdapter.getList().get(itemPosition).getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {

                ToastUtils.s(getContext(), "删除成功");
                // itemPosition is an int, so this calls remove by index, not by object.
                mAdapter.getList().remove(itemPosition);
                mAdapter.dataSetChange();

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.s(getContext(), msg);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            int eventCode = eventCenter.getEventCode();
            // Only event code -117 triggers a fetch. Other codes are ignored.
            if (eventCode == -117) {
                getCircleList();
            }
        }
    }


    /**
     * Sets the gap between rows in the preview list.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;     //分割线宽度

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row gets the gap above it and the first row is then reset to 0. With space 2,
            // three rows get two 2-pixel gaps and none at the top.
            outRect.top = space;    //设置分割线
            //如果是第一个则top值为0
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = 0;
            }

        }
    }
}
