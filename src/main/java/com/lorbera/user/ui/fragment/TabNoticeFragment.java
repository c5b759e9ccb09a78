/*
 * Shows a paged, pull-to-refresh list of notices, with a filter popup and a floating publish
 * button. initViewsAndEvents wires the RecyclerView, NoticeAdapter and
 * PullRefreshAndLoadMoreHelper. The helper asks for pages through loadData, which fetches them
 * with ApiMessage and hands the results back to the helper. The mySend field is shared state: the
 * popup changes it and refreshList reloads from page 1, so the next request uses the new filter.
 * Reading or deleting an unread item, or certain incoming events, adjust the unread count in
 * MessageHelper and post event 105 on the default EventBus.
 */
package com.lorbera.user.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.MyPopupWindow;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.model.ActionRewardModel;
import com.lorbera.user.model.NoticeAndMsgModel;
import com.lorbera.user.model.NoticeAndMsgResultModel;
import com.lorbera.user.ui.activity.message.MainMsgActivity;
import com.lorbera.user.ui.activity.message.NoticeDetailActivity;
import com.lorbera.user.ui.activity.message.NoticePublishActivity;
import com.lorbera.user.ui.activity.message.NoticePublishActivityDirectors;
import com.lorbera.user.ui.adapter.NoticeAdapter;
import com.lorbera.user.utils.MessageHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TabNoticeFragment extends BaseLazyFragment {
    private String classId;
    private RecyclerView mRecyclerview;
    private PtrFrameLayout ptrFrame;
    /**
     * Page size sent with each request and also given to the helper together with the server total
     * when a page arrives.
     */
    private int PAGE_SIZE = 15;
    /**
     * Filter value sent with every list request; it starts as "2", the same value the third popup
     * option sets, and the popup switches it between "", "1" and "2".
     */
    private String mySend = "2";
    /**
     * Set to 1 when a class is selected and the publish button is shown, otherwise 0; the scroll
     * listener only toggles the button when this is nonzero, so a button hidden for lack of a
     * class never reappears on scroll.
     */
    private int isHintAdd = 0;
    private LinearLayout ll_type, ll_add_notice;
    private TextView tv_type;
    private View view_line;
    NoticeAdapter mAdapter;
    /**
     * Created in initViewsAndEvents, and used without a null check by deleteMessage, refreshList
     * and onEventComming, so those depend on the views having been initialised first.
     */
    private PullRefreshAndLoadMoreHelper<NoticeAdapter> mPLHelper;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_msg_tab_notice;
    }

    @Override
    protected void initViewsAndEvents() {
        // The class id is read once here, so a later change of the selected class does not update
        // the button's visibility until the views are created again.
        classId = UserPreferences.getSelectClassId();
        ll_type = $(R.id.ll_type);
        tv_type = $(R.id.tv_type);
        view_line = $(R.id.view_line);
        ll_add_notice = $(R.id.ll_add_notice);
        // Raises the button above its sibling views in the same parent so it is drawn over them.
        ll_add_notice.bringToFront();
        ll_add_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPublishActivity();
            }
        });
        // The publish button is shown only for a class id that is non-null, non-empty and not "0";
        // for example, null, "" or "0" all give GONE and isHintAdd 0.
        if(classId != null && !classId.equals("") && !classId.equals("0")) {
            isHintAdd = 1;
            ll_add_notice.setVisibility(View.VISIBLE);
        } else {
            isHintAdd = 0;
            ll_add_notice.setVisibility(View.GONE);
        }

        final MultiStateView multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);
        mRecyclerview = $(R.id.recyclerview_notice);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(manager);
        mRecyclerview.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        //向下滚动时隐藏发布按钮，向上滚动时显示
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView,dx,dy);
                // A negative dy (scrolling toward the top) shows the button, and a positive dy
                // hides it with INVISIBLE; dy of 0 changes nothing.
                if(isHintAdd != 0){
                    if (dy < 0) {
                        Log.d(TAG_LOG, "onScrollStateChanged: 向上滚动");
                        ll_add_notice.setVisibility(View.VISIBLE);
                    }
                    else if (dy > 0) {
                        Log.d(TAG_LOG, "onScrollStateChanged: 向下滚动");
                        ll_add_notice.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        mAdapter = new NoticeAdapter(this);
        mAdapter.setOnItemClickListener(onItemClickListener);
        // The helper owns paging. It calls loadListData with a page number, and loadData reports
        // back through loadingSuccessByTotalCount or loadingFail. Because checkCanDoRefresh always
        // returns true, a pull-to-refresh may start at any scroll position.
        mPLHelper = new PullRefreshAndLoadMoreHelper<NoticeAdapter>(
                mContext, mRecyclerview, mAdapter, new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public void loadListData(int currentPage) {
                loadData(currentPage);
                TLog.i(TAG_LOG, "initViewsAndEvents -- loadListData ...");
            }

            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }
        });
        // This order matters: the refresh frame, the state views and the load-more footer are
        // attached before loadingStart(1) triggers the first request.
        mPLHelper.addPullToRefrensh(ptrFrame);
        multiStateView.setViewForState(R.layout.layout_view_empty, 2);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.addLoadMoreView();
        mPLHelper.loadingStart(1);
        ptrFrame.addUseLazyPapingTouchSlopView(mRecyclerview);
        ll_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWIndow();
            }
        });
    }

    private void toPublishActivity() {
        Intent intent = new Intent();
        // Users with role id "11" open the directors' publish screen; every other role opens the
        // standard one.
        if(UserPreferences.getCurrentUserRoleId().equals("11")) {
            intent.setClass(getActivity(), NoticePublishActivityDirectors.class);
        } else {
            intent.setClass(getActivity(), NoticePublishActivity.class);
        }
        startActivity(intent);
    }

    private void loadData(int pageIndex) {
        TLog.i(TAG_LOG, "loadData ... page :" + pageIndex);
        // Each request carries the current mySend filter, the page index and PAGE_SIZE; 0 and null
        // are passed as fixed arguments.
        ApiMessage.getNoticeList241(
                mContext,
                0,
                mySend,
                null,
                pageIndex,
                PAGE_SIZE,
                new ApiBase.ResponseMoldel<NoticeAndMsgResultModel>() {
                    @Override
                    public void onSuccess(NoticeAndMsgResultModel mSingleData) {
                        // The page's items, the reported total and PAGE_SIZE go to the helper,
                        // which takes over updating the list.
                        List<NoticeAndMsgModel> dataList = mSingleData.getDatas();
                        mPLHelper.loadingSuccessByTotalCount(dataList, mSingleData.getTotal(), PAGE_SIZE);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        mPLHelper.loadingFail(msg);
                    }
                });
    }

    /**
     * The model is captured before the request, so the unread check afterwards uses the item as it
     * was when the delete started. On success the item is removed by index, so position must still
     * point to the same item when the callback runs.
     */
    public void deleteMessage(final int position) {
        final NoticeAndMsgModel noticeModel = mAdapter.getList().get(position);
        mDialog.showLoadingDialog();
        ApiMessage.deleteMessage(mContext, noticeModel.getId(), 0, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object mSingleData) {
                mDialog.closeDialog();
                mAdapter.getList().remove(position);
                mAdapter.dataSetChange();
                // Only an unread item lowers the unread count (by 1) and posts event 105; deleting
                // a read item changes only the list.
                if (noticeModel.getIf_read() == 0) {
                    MessageHelper.addLeftMessageUnreadCount(-1);
                    EventBus.getDefault().post(new EventCenter<>(105));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mToast.showMessage(msg);
            }
        });
    }

    private void showPopupWIndow() {
        View view = android.view.View.inflate(mContext, R.layout.popup_msg_type, null);
        // A background drawable is set alongside outside-touchable so that a tap outside the popup
        // can dismiss it.
        final MyPopupWindow popupWindow = new MyPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);// 获取焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view_line);

        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.ll_root);
        final TextView tv_type_1 = (TextView) view.findViewById(R.id.tv_type_1);
        final TextView tv_type_2 = (TextView) view.findViewById(R.id.tv_type_2);
        final TextView tv_type_3 = (TextView) view.findViewById(R.id.tv_type_3);
        //点击空白区域消失
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tv_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Each option dismisses the popup first, then returns early if its value is
                // already selected, which avoids a needless reload. This option checks isEmpty
                // because its value is "", and isEmpty also treats null as selected.
                if (TextUtils.isEmpty(mySend))
                    return;
                tv_type.setText(tv_type_1.getText());
                mySend = "";
                refreshList();

            }
        });
        tv_type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (mySend != null && mySend.equals("1"))
                    return;
                tv_type.setText(tv_type_2.getText());
                mySend = "1";
                refreshList();
            }
        });
        tv_type_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (mySend != null && mySend.equals("2"))
                    return;
                tv_type.setText(tv_type_3.getText());
                mySend = "2";
                refreshList();
            }
        });
    }

    /**
     * Opens the detail screen with the model as an extra. If the item is unread, it is marked read
     * in place, its readCount is raised (for example 3 becomes 4), only that row is redrawn, and
     * MessageHelper is updated. A second tap on the same item only reopens the detail screen.
     */
    private NoticeAdapter.OnItemClickListener onItemClickListener = new NoticeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            NoticeAndMsgModel noticeModel = mAdapter.getList().get(position);
            Intent intent = new Intent(mContext, NoticeDetailActivity.class);
            intent.putExtra("noticeModel", noticeModel);
            startActivity(intent);
            if (noticeModel.getIf_read() == 0) {
                noticeModel.setIf_read(1);
                noticeModel.setReadCount(noticeModel.getReadCount()+1);
                mAdapter.dataSetChangeItemChanged(position);
                MessageHelper.setMessageReaded(noticeModel.getId(), 0);
                MessageHelper.addLeftMessageUnreadCount(-1);
                EventBus.getDefault().post(new EventCenter<>(105));
            }
        }
    };

    @Override
    protected void onEventComming(EventCenter event) {
        super.onEventComming(event);
        int code = event.getEventCode();
        switch (code) {
            case -1001:
                if ((int) event.getData() == 0) {
                    mPLHelper.resetView();
                    mPLHelper.loadingStart(1);
                }
                break;
            case 104:
                refreshList();
                MessageHelper.addLeftMessageUnreadCount(1);
                EventBus.getDefault().post(new EventCenter<>(105));
                ((MainMsgActivity) getActivity()).updateUnreadHints();
                break;
            case 107:
                refreshList();
                break;
        }
    }

    private void showRewardDialog(ActionRewardModel reward) {
        View dialogView = View.inflate(mContext, R.layout.dialog_reward, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(dialogView)
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(null);
        TextView tvAddKmoney = (TextView) dialogView.findViewById(R.id.tv_add_kmoney);
        TextView tvActionText = (TextView) dialogView.findViewById(R.id.tv_action_text);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        tvAddKmoney.setText(reward.getNumber() + "个K币");
        tvActionText.setText(reward.getInfo());
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Clears the current list state before requesting page 1, so the reload starts from the first
     * page instead of appending to the items already shown.
     */
    public void refreshList() {
        mPLHelper.resetView();
        mPLHelper.loadingStart(1);
    }

    /**
     * Changes only the items already loaded in memory and makes no request here. It returns early
     * if the adapter or its list is null or empty. Each item not already marked 1 is set to read
     * and its readCount is raised once, and then the whole list is redrawn.
     */
    public void setAllNoticeReaded() {
        if (mAdapter == null) {
            return;
        }
        List<NoticeAndMsgModel> list = mAdapter.getList();
        if (list == null || list.size() == 0) {
            return;
        }
        for (NoticeAndMsgModel noticeModel:list) {
            if (noticeModel.getIf_read() != 1) {
                noticeModel.setIf_read(1);
                noticeModel.setReadCount(noticeModel.getReadCount()+1);
            }
        }
        mAdapter.dataSetChange();
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

}
