/*
 * Shows a paged feed of posts for the selected class and lets the user like, collect, comment on,
 * share, delete and view them, and publish new content. initViewsAndEvents wires the RecyclerView,
 * the SchoolCircleAdapter and a PullRefreshAndLoadMoreHelper. The helper calls loadData with a
 * page number, and loadData hands the server result back through loadingSuccessByTotalCount or
 * loadingFail. Item actions call ApiCircle and, on success, edit the adapter's list in place and
 * call dataSetChange instead of reloading. mCurrentClazz is the shared state: loadData, isHead and
 * getIfPublish read it, and a class switch or certain events reset the helper and start again from
 * page 1.
 */
package com.lorbera.schoollife.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.activity.SmallVideoPlayerActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.StatusBarUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.api.ApiCircle;
import com.lorbera.schoollife.api.ApiClean;
import com.lorbera.schoollife.model.CircleDetailModel;
import com.lorbera.schoollife.model.CommentModal;
import com.lorbera.schoollife.model.CommentSecModal;
import com.lorbera.schoollife.model.FirstComment;
import com.lorbera.schoollife.model.SchoolCircleModel;
import com.lorbera.schoollife.ui.activity.ActiveDetailActivity;
import com.lorbera.schoollife.ui.activity.CircleDetailActivity;
import com.lorbera.schoollife.ui.activity.DutyListActivity;
import com.lorbera.schoollife.ui.activity.PublishActivity;
import com.lorbera.schoollife.ui.activity.PublishDutyActivity;
import com.lorbera.schoollife.ui.adapter.SchoolCircleAdapter;
import com.lorbera.schoollife.utils.ArrayUtil;
import com.lorbera.share.ShareLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.utils.RoleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPagerActivity;

public class SchoolCircleFragment extends BaseLazyFragment implements View.OnClickListener{

    /**
     * Owns refresh, load-more and first-load or fail states; it calls back into loadData(page) and
     * is fed results through loadingSuccessByTotalCount or loadingFail.
     */
    private PullRefreshAndLoadMoreHelper<SchoolCircleAdapter> mPLHelper;
    private ImageView title_right_icon;
    private SchoolCircleAdapter mAdapter;
    private RelativeLayout rl_titlebar;
    /**
     * Sent as the page size of the request and passed again to loadingSuccessByTotalCount, so both
     * places always use the same value.
     */
    private int PAGE_SIZE = 10;
    private TextView tv_cirlce_title;
    /**
     * Class whose feed is listed. It may be null when no class is stored, and then loadData
     * reports an empty result without a request. Only showClassDialog replaces it after setup.
     */
    private ClazzModel mCurrentClazz;
    /**
     * Kept as a field, unlike the comment dialog, because onClick and getIfPublish must cancel it
     * after a choice is handled; each showPublishDialog call replaces it.
     */
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Bound to the main looper so onEventComming can post a list reload to the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Share link prefix ending in "&id="; onShareClick appends the post id to form the full link.
     */
    private String shareAddress;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_school_circle;
    }

    @Override
    protected void initViewsAndEvents() {
        shareAddress = FrameworkLibManager.getLibListener().getWxServerAddr() +"/classDynamicsShare-jb-jiaoshi/index.html?serverType=" +
                FrameworkLibManager.getLibListener().getServerType()+ "&id=";
        rl_titlebar = (RelativeLayout) $(R.id.rl_titlebar);
        title_right_icon = (ImageView) $(R.id.title_right_icon);
        StatusBarUtil.setTitleViewHeightWithStatusBar(mContext, rl_titlebar, R.dimen.title_height);

        tv_cirlce_title = $(R.id.tv_cirlce_title, new View.OnClickListener() {
            @Override public void onClick(View v) {
                showClassDialog();
            }
        });

        // Role id "11" loses the title's compound drawable, but the title keeps its class-switch
        // click listener.
        if(UserPreferences.getCurrentUserRole().getRoleId().equals("11")){
            tv_cirlce_title.setCompoundDrawables(null, null, null, null);
        }

        mCurrentClazz = UserPreferences.getSelectClass();
        if(null != mCurrentClazz){
            tv_cirlce_title.setText(mCurrentClazz.getClazzName());
        }
        // The publish icon gets a listener only when the role id is "3" and a class whose id is
        // not "0" is selected at setup. A later class switch does not re-evaluate this, and
        // otherwise the icon ignores taps.
        if(UserPreferences.getCurrentUserRole().getRoleId().equals("3")
                && null != mCurrentClazz && !mCurrentClazz.getClazzId().equals("0")){
            title_right_icon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showPublishDialog();
                }
            });
        }

        MultiStateView multiStateView = $(R.id.multiStateView);
        PtrFrameLayout mPtrFrame = $(R.id.ptrFrame);
        RecyclerView mRecycleview = $(R.id.recyclerview);
        mRecycleview.setLayoutManager(new LinearLayoutManager(mContext));
        // Ten dp of spacing, converted to pixels once, goes below every row and above the first.
        mRecycleview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10)));
        mRecycleview.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
        mPtrFrame.addUseLazyPapingTouchSlopView(mRecycleview);

        mAdapter = new SchoolCircleAdapter(mContext);

        mAdapter.setOnItemClickListener(new SchoolCircleAdapter.OnItemClickListener() {
            @Override
            public void onSeeDetailClick(int position) {
                // Posts whose type is "4" open CircleDetailActivity; every other type, including
                // null, opens ActiveDetailActivity. Both receive the post id under the "id" extra.
                if("4".equals(mAdapter.getList().get(position).getType())){
                    Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                    intent.putExtra("id",mAdapter.getList().get(position).getId());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), ActiveDetailActivity.class);
                    intent.putExtra("id",mAdapter.getList().get(position).getId());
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
                // A null comment list with an empty toId makes showFullScreenDialog post a
                // first-level comment on this post.
                showFullScreenDialog(null, mAdapter.getList().get(position).getId(),"",position);
            }

            @Override
            public void onShareClick(int position) {
                String imageUrl;
                // The post's first image is the share thumbnail; a post with a null or empty image
                // list falls back to the fixed URL below.
                if(mAdapter.getList().get(position).getImageList()!=null&&mAdapter.getList().get(position).getImageList().size()>0){
                    imageUrl = mAdapter.getList().get(position).getImageList().get(0);
                }else{
                    imageUrl = "https://images.example/image/129_129.png";
                }

                String content = mAdapter.getList().get(position).getText();
                // The shared link is shareAddress followed by the post id, and the post text is
                // the share content.
                ShareLibManager.OneKeyShare(getActivity(),content,"",imageUrl, shareAddress+mAdapter.getList().get(position).getId());
            }

            @Override
            public void onVideoClick(int position) {
                String videoUrl = mAdapter.getList().get(position).getFile().getFile_path();
                String vNname = mAdapter.getList().get(position).getFile().getFile_name();
                SmallVideoPlayerActivity.startActivity(getActivity(), videoUrl,vNname);
            }

            @Override
            public void onSeeBigPhotoClick(int position) {
                Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);
                // The pager always opens at index 0 with deletion hidden, whichever image was
                // tapped.
                intent.putExtra("current_item", 0);
                intent.putStringArrayListExtra("photos", mAdapter.getList().get(position).getImageList());
                intent.putExtra("show_delete", false);
                startActivity(intent);
            }

            @Override
            public void onAddSecCommentClick(List<CommentModal> commentFirstList,String dynamicId,String toId,int position) {
                showFullScreenDialog(commentFirstList,dynamicId,toId,position);
            }

            @Override
            public void onDeleteClick(final int position) {
                // Deletion runs only after the user confirms; the position is the one captured
                // when the delete action was tapped.
                mDialog.showConfirmDialog("确定要删除吗？",null,  new Runnable() {
                    @Override
                    public void run() {
                        deleteDynamic(position);
                    }
                });
            }
        });
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, mRecycleview, mAdapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
                    @Override
                    public void loadListData(int page) {
                        loadData(page);
                        TLog.i(TAG_LOG,"initViewsAndEvents -- loadListData ...");
                    }

                    @Override
                    public boolean checkCanDoRefresh() {
                        return true;
                    }
                });
        mPLHelper.addPullToRefrensh(mPtrFrame);
        multiStateView.setViewForState(R.layout.empty_dyna_view, 2);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        // Starts the first load at page 1, which reaches loadData through loadListData.
        mPLHelper.loadingStart(1);
    }

    /**
     * Loads one page of posts for mCurrentClazz and reports it to the helper together with the
     * server's total count.
     */
    private void loadData(int pageIndex) {
        TLog.i(TAG_LOG,"loadData ... page :" + pageIndex);
        if(null == mCurrentClazz){
            // No selected class: reports an empty list with total 0 instead of calling the server.
            mPLHelper.loadingSuccessByTotalCount(new ArrayList<CircleDetailModel>(), 0, PAGE_SIZE);
            return;
        }
        // The class id is parsed as an int; a non-numeric id throws NumberFormatException before
        // any request is made.
        ApiCircle.getCircleList(mContext, Integer.parseInt(mCurrentClazz.getClazzId()), pageIndex, PAGE_SIZE,
                new ApiBase.ResponseMoldel<SchoolCircleModel>() {
                    @Override public void onSuccess(SchoolCircleModel model) {
                        List<CircleDetailModel> datas = model.getDatas();
                        mPLHelper.loadingSuccessByTotalCount(datas,model.getTotal(),PAGE_SIZE);

                    }

                    @Override public void onFailure(int code, String msg) {
                        mPLHelper.loadingFail(msg);
                    }
                });
    }

    private void deleteDynamic(final int position) {
        // On success the row at the captured position is removed locally and the adapter is
        // refreshed, with no reload from the server.
        ApiCircle.addDeleteDynamic(mContext, mAdapter.getList().get(position).getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override public void onSuccess(Object result) {
                mToast.showMessage("删除成功");

                mAdapter.getList().remove(position);
                mAdapter.dataSetChange();
            }

            @Override public void onFailure(int code, String msg) {
                mToast.showMessage(msg);

            }
        });
    }

    /**
     * Builds a new bottom sheet on each call. Sending posts a first-level comment when toId is
     * empty and commentFirstList is null or empty. In every other case it posts a reply to toId,
     * with commentFirstList and position passed through.
     */
    public void showFullScreenDialog(List<CommentModal> commentFirstList,String dynamicId,String toId,int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext, R.style.BottomSheetEdit);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_comment, null);
        dialog.setContentView(view);
        final EditText editContent = (EditText) view.findViewById(R.id.et_input);
        editContent.setHint("评论");
        final Button bt_send = (Button) view.findViewById(R.id.bt_send);
        // Send starts disabled and gray; the watcher below enables it on the first text change.
        bt_send.setEnabled(false);
        bt_send.setBackground(getResources().getDrawable(R.drawable.corner_btn_normal_gray));

        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This trimmed-empty check is the real guard, because the watcher enables the
                // button on any change, even after deleting back to empty or typing only spaces.
                if (TextUtils.isEmpty(editContent.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The sheet closes before the request is made; the text is sent untrimmed, as
                    // typed.
                    dialog.dismiss();
                    if(TextUtils.isEmpty(toId)&&ArrayUtil.isEmpty(commentFirstList)){
                        addCommentFirst(dynamicId,editContent.getText().toString(),position);
                    }else{
                        addCommentSecond(commentFirstList,toId,dynamicId,editContent.getText().toString(),position);
                    }
                }

            }
        });
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                bt_send.setEnabled(true);
                bt_send.setBackground(getResources().getDrawable(R.drawable.corner_btn_normal));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
    }

    /**
     * Posts a reply, then builds the reply locally from the user name the server returns and the
     * typed text. The reply's target name is the first-level name of commentFirstList's entry at
     * index position. That entry's reply list is created if null, the reply is appended, and the
     * adapter is refreshed.
     */
    private void addCommentSecond(final List<CommentModal> commentFirstList, String commentId,String dynamicId,final String inputText,final int position) {
        ApiCircle.addCommentSecond(mContext, commentId,dynamicId, inputText, new ApiBase.ResponseMoldel<String>() {
            @Override public void onSuccess(String userName) {
                CommentSecModal commentSecModal = new CommentSecModal();
                commentSecModal.setFromName(userName);
                commentSecModal.setText(inputText);
                commentSecModal.setToName(commentFirstList.get(position).getFirstName());
                if(commentFirstList.get(position).getCommentSecondList()==null){
                    ArrayList<CommentSecModal> list = new ArrayList<>();
                    commentFirstList.get(position).setCommentSecondList(list);
                }
                commentFirstList.get(position).getCommentSecondList().add(commentSecModal);

                mAdapter.dataSetChange();
            }

            @Override public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * Posts a first-level comment, then builds a CommentModal from the server's FirstComment
     * (name, comment id, user id) plus the typed text. It appends this to the comment list of the
     * post at position and refreshes without a reload.
     */
    private void addCommentFirst(String dynamicId, final String inputText,final int position) {
        ApiCircle.addCommentFirst(mContext, dynamicId, inputText, new ApiBase.ResponseMoldel<FirstComment>() {
            @Override public void onSuccess(FirstComment commentFirst) {

                CommentModal commentModal = new CommentModal();
                commentModal.setFirstName(commentFirst.getUserName());
                commentModal.setText(inputText);
                commentModal.setId(commentFirst.getCommentId());
                commentModal.setUserId(commentFirst.getFirstUserId());
               mAdapter.getList().get(position).getCommentFirstList().add(commentModal);

                mAdapter.dataSetChange();
            }

            @Override public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * Toggles like state after the server accepts the call. ifLike "0" becomes "1" with count+1;
     * any other value becomes "0" with count-1. Example: ifLike "0" and 5 likes gives "1" and 6;
     * calling again gives "0" and 5.
     */
    private void doLike(final int position) {
        ApiCircle.addDynamicLike(mContext,mAdapter.getList().get(position).getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override public void onSuccess(Object result) {
                int likeCount = mAdapter.getList().get(position).getLikeCount();
                // equals is called on getIfLike, so this branch needs a non-null flag from the
                // model.
                if(mAdapter.getList().get(position).getIfLike().equals("0")){
                    mAdapter.getList().get(position).setIfLike("1");
                    likeCount++;
                }else{
                    mAdapter.getList().get(position).setIfLike("0");
                    likeCount--;
                }

                mAdapter.getList().get(position).setLikeCount(likeCount);
                mAdapter.dataSetChange();
            }

            @Override public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * Toggles collection the same way as doLike and shows a toast for each direction. Example:
     * ifCollected "0" with 2 becomes "1" with 3; any non-"0" value becomes "0" with one less.
     */
    private void doCollect(final int position) {
        ApiCircle.addDynamicCollection(mContext, mAdapter.getList().get(position).getId(), new ApiBase.ResponseMoldel<Object>() {
            @Override public void onSuccess(Object result) {
                int collectedCount = mAdapter.getList().get(position).getCollectedCount();
                if(mAdapter.getList().get(position).getIfCollected().equals("0")){
                    mAdapter.getList().get(position).setIfCollected("1");
                    collectedCount++;
                    mToast.showMessage("收藏成功");
                }else{
                    mAdapter.getList().get(position).setIfCollected("0");
                    collectedCount--;
                    mToast.showMessage("取消了收藏");

                }
                mAdapter.getList().get(position).setCollectedCount(collectedCount);
                mAdapter.dataSetChange();
            }

            @Override public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }
    /**
     * Puts the given pixel space below every item and above the item at layout position 0 only.
     * Every gap is therefore exactly one space, and the first item does not touch the top. With
     * space 10: first item top 10, bottom 10; others top 0, bottom 10.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
             outRect.bottom = space;
             if(parent.getChildLayoutPosition(view) == 0)
             {
                 outRect.top = space;
             }
        }
    }

    /**
     * Opens the publish sheet, whose clicks go to this fragment's onClick. Dynamic publishing is
     * always shown. Activity creation is shown for the class's head teacher, and duty publishing
     * only for a head teacher whose stage is not a nursery school.
     */
    public void showPublishDialog() {
        mBottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetEdit);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_publish, null);

        LinearLayout ll_dynamic = (LinearLayout) view.findViewById(R.id.ll_publish_dynamic);
        LinearLayout ll_active = (LinearLayout) view.findViewById(R.id.ll_publish_activity);
        LinearLayout ll_duty = (LinearLayout) view.findViewById(R.id.ll_publish_duty);
        ll_dynamic.setVisibility(View.VISIBLE);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        ll_dynamic.setOnClickListener(this);
        ll_active.setOnClickListener(this);
        ll_duty.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);

        // isHead reads mCurrentClazz, so this sheet needs a selected class.
        if (isHead()&&!RoleUtil.isNurserySchool(UserPreferences.getCurrentUserRole().getStageState())) {
            ll_duty.setVisibility(View.VISIBLE);
        }

        if (isHead()) {
            ll_active.setVisibility(View.VISIBLE);
        }

        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }

    /**
     * Offers the stored class list by name. Names are added in list order, so the chosen index
     * maps back to the same ClazzModel. A choice updates only mCurrentClazz and the title, then
     * resets the helper and reloads page 1. A null or empty list shows nothing.
     */
    private void showClassDialog() {

        final List<ClazzModel> list = UserPreferences.getClassList();
            if(list!=null&&list.size()>0){
                ArrayList<String> classList = new ArrayList<>();
                for(ClazzModel clazz : list){
                    classList.add(clazz.getClazzName());
                }

                // Pre-sized array so toArray fills it rather than allocating another.
                String[] strings = new String[classList.size()];

                mDialog.showChooseDialog(getActivity(),classList.toArray(strings), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        mCurrentClazz = list.get(which);
                        tv_cirlce_title.setText(mCurrentClazz.getClazzName());
                        mPLHelper.resetView();
                        mPLHelper.loadingStart(1);
                    }
                });
            }
    }

    /**
     * Visibility hooks are empty; the first load is started in initViewsAndEvents instead.
     */
    @Override protected void onFirstUserVisible() {

    }

    @Override protected void onUserVisible() {

    }

    @Override protected void onUserInvisible() {

    }

    /**
     * Handles the publish sheet items registered in showPublishDialog. Cancel, dynamic and
     * activity close the sheet right away. Duty leaves it open until getIfPublish gets a non-null
     * result.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancle) {
            mBottomSheetDialog.cancel();
        } else if (id == R.id.ll_publish_dynamic) {
            Intent intent = new Intent(getActivity(), PublishActivity.class);
            startActivity(intent);
            mBottomSheetDialog.cancel();
        } else if (id == R.id.ll_publish_activity) {
            // Activity creation goes through a native web page; a later -1000 event whose
            // actionName is "create-activity-success" makes onEventComming reload the list.
            FrameworkLibManager.getLibListener().startNativeWeb(mContext, "class-activity-create", null);
            mBottomSheetDialog.cancel();
        } else if (id == R.id.ll_publish_duty) {
            getIfPublish();
        }
    }

    /**
     * Asks whether duty for the current class is already published. "1" opens DutyListActivity
     * with the string class id. Any other non-null result opens PublishDutyActivity with the int
     * class id and -1. A null result or a failure leaves the publish sheet open.
     */
    private void getIfPublish() {
        ApiClean.getIfPublish(mContext,Integer.parseInt(mCurrentClazz.getClazzId()), new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String result) {
                if(result!=null){
                    if("1".equals(result)){
                        DutyListActivity.startActivity(mContext,mCurrentClazz.getClazzId());
                    }else{
                        PublishDutyActivity.startActivity(mContext,Integer.parseInt(mCurrentClazz.getClazzId()), -1);
                    }
                    mBottomSheetDialog.cancel();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                mToast.showMessage(msg);
            }
        });
    }

    /**
     * Reloads from page 1 on two events. For -1000 the data must be a String map containing
     * "actionName"; a missing key throws on equals. The reload is posted to the main handler. For
     * 108 the helper is reset and reloaded directly.
     */
    @Override protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        int eventCode = eventCenter.getEventCode();
        switch (eventCode) {
            case -1000:
                Map<String, String> data = (Map<String, String>)eventCenter.getData();
                String actionName = data.get("actionName");
                if(actionName.equals("create-activity-success")){
                    // Posting runs resetView and loadingStart on the main looper, not on the
                    // thread that delivered the event.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPLHelper.resetView();
                            mPLHelper.loadingStart(1);
                        }
                    });
                }
                break;
            case 108:
                mPLHelper.resetView();
                mPLHelper.loadingStart(1);
                break;
            default:
                break;
        }
    }

    /**
     * True when the class's head teacher id equals the logged-in user's real id. It needs a
     * non-null mCurrentClazz and head teacher id, and showPublishDialog is its only caller.
     */
    private boolean isHead() {
        return mCurrentClazz.getHeadTeacherId().equals(UserPreferences.getUserInfo().getRealUserId());
    }

}
