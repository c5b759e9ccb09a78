/*
 * Lists the live cameras of one type, grouped under title rows, for the class the user has
 * selected. actionStart passes a type id and title; initViewsAndEvents checks them, picks the
 * class, builds the title bar and list, then loadData fetches groups and flattens them into
 * listData, the list the adapter shares. Users with more than one class can switch class from a
 * popup, which reloads the list. Tapping a camera opens the detail screen for result, and the
 * result uploads the watch time; event 1001 refreshes one camera's cover in place.
 */
package com.hs.jiaobei.ui.activity.lookme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiLookme;
import com.hs.jiaobei.model.LookmeListModel;
import com.hs.jiaobei.model.LookmeListModel242;
import com.hs.jiaobei.model.LookmeTypeModel;
import com.hs.jiaobei.model.LookmeVideoModel;
import com.hs.jiaobei.model.LookmeVideoPlayedModel;
import com.hs.jiaobei.ui.adapter.LookmeClazzSelectAdapter;
import com.hs.jiaobei.ui.adapter.LookmeListAdapter;
import com.hs.jiaobei.utils.ArrayUtil;
import com.hs.jiaobei.utils.LookmeHelper;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.FileUtils;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LookmeListActivity extends BaseActivity {

    private String typeId;
    private String title;
    private TextView tv_title;
    private ImageView iv_title_down;
    private RecyclerView mRecyclerview;
    private LinearLayout ll_pickup_empty;
    private List<ClazzModel> classList;
    private ClazzModel currentClazz;
    /**
     * Index of currentClazz in classList. It stays -1 when no entry matches, and it is passed to
     * the popup adapter for the current choice.
     */
    private int currentPosition = -1;
    private LookmeListAdapter mAdapter;
    /**
     * True when the current role id is "11". For such users on a type that is not a give-lessons
     * type, no class is needed and loadData sends a null class id.
     */
    private boolean isDirectors;

    /**
     * Holds title rows (_itemType 0) and camera rows (_itemType 1) in display order. The adapter
     * gets this same instance, so it is cleared and refilled in place rather than replaced.
     */
    private List<LookmeVideoModel> listData = new ArrayList<>();

    /**
     * The extra keys here must match the ones read back in getBundleExtras.
     */
    public static void actionStart(Context context, String typeId, String title) {
        Intent intent = new Intent(context, LookmeListActivity.class);
        intent.putExtra("typeId", typeId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
        typeId = bundle.getString("typeId");
        title = bundle.getString("title");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_list;
    }

    @Override
    protected void initViewsAndEvents() {

        // Runs only on a fresh start, not when the activity is rebuilt from saved state, so the
        // watch time is not handled twice.
        if (savedInstanceState == null) {
            // 处理视频观看时长
            LookmeHelper.handleVideoWatchTime();
        }

        // Without a type id nothing can be loaded, so the error is reported and the token-out flow
        // runs before any view is set up.
        if (TextUtils.isEmpty(typeId)) {
            CrashReportUtil.postCatchedException("currentClazz == null");
            FrameworkLibManager.getLibListener().tokenOut(mContext, null);
            return;
        }

        isDirectors = UserPreferences.getCurrentUserRole().getRoleId().equals("11");
        // A class is required unless the user is isDirectors and the type is not a give-lessons
        // type. In that case currentClazz stays null, and this is safe because initTitleViews and
        // loadData read it only for give-lessons types.
        if (!isDirectors ||
                isDirectors && LookmeTypeModel.isGiveLessonsClazz(typeId)) {
            currentClazz = UserPreferences.getSelectClass();
            if (currentClazz == null) {
                CrashReportUtil.postCatchedException("currentClazz == null");
                // 执行token过期流程
                FrameworkLibManager.getLibListener().tokenOut(mContext, null);
                return;
            }
        }
        initTitleViews();
        ll_pickup_empty = $(R.id.ll_pickup_empty);
        mRecyclerview = $(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(layoutManager);

        // Every row gets 15dp below it, and the first row also gets 15dp above it.
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 15)));
        // 关闭item变更动画，避免刷新时闪烁
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        initEvent();
        loadData();
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        switch (eventCenter.getEventCode()) {
            // Event 1001 carries the LookmeVideoModel whose cover changed.
            case 1001:
                LookmeVideoModel obj = (LookmeVideoModel) eventCenter.getData();
                if (obj != null) {
                    notifyVideoThumbnailChanged(obj);
                }
                break;
        }
    }

    /**
     * 刷新视频缩率图
     */
    private void notifyVideoThumbnailChanged(LookmeVideoModel obj) {
        TLog.i(TAG_LOG, "notifyVideoThumbnailChanged ... ");
        // Matches by id, and rows with a null id are skipped. Only the first matching row is
        // updated and redrawn.
        for (int i = 0; i < listData.size(); i++) {
            LookmeVideoModel model = listData.get(i);
            String listId = model.getId();
            if (listId != null && listId.equals(obj.getId())) {
                // 1. 修改缩率图
                model.setLiveCover(obj.getLiveCover());
                // 2.  刷新ui
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void initTitleViews() {
        String groupName;
        initTitleBar("", true);
        tv_title = $(R.id.tv_title);
        iv_title_down = $(R.id.iv_title_down);
        // For give-lessons types the title shows the class name, and a copy of the stored class
        // list backs the switcher. For example, with three classes where the current class id sits
        // at index 2, the arrow is shown and currentPosition becomes 2. With one class or none,
        // the arrow is hidden and the title can't open the popup.
        if (LookmeTypeModel.isGiveLessonsClazz(typeId)) {
            tv_title.setText(currentClazz.getClazzName());
            classList = new ArrayList<>();
            List<ClazzModel> list = UserPreferences.getClassList();
            if (list != null && list.size() > 0) classList.addAll(list);

            if (classList.size() > 1) {
                iv_title_down.setVisibility(View.VISIBLE);
                for (int i = 0; i < classList.size(); i++) {
                    if (classList.get(i).getClazzId().equals(currentClazz.getClazzId())) {
                        currentPosition = i;
                        break;
                    }
                }
            } else {
                iv_title_down.setVisibility(View.GONE);
            }
        } else {
            iv_title_down.setVisibility(View.GONE);
            groupName = title;
            tv_title.setText(groupName != null ? groupName : "");
        }
    }

    private void initEvent() {
        $(R.id.ll_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 只在首页【教学设备】中才显示，分园、班级列表切换
                if (LookmeTypeModel.isGiveLessonsClazz(typeId)) {
                    // classList is built in initTitleViews whenever the type is a give-lessons
                    // type, so it is not null here.
                    if (classList.size() > 1) {
                        showClazzesPopupWindow();
                    }
                }
            }
        });

    }

    private void showClazzesPopupWindow() {
        View popupView = View.inflate(mContext, R.layout.popup_lookme_clazz_select, null);
        // 创建PopupWindow对象，指定宽度和高度
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background together with setOutsideTouchable lets a tap outside the popup close it;
        // the background is transparent so nothing is drawn.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // 显示PopupWindow
        popupWindow.showAsDropDown($(R.id.titlebar));
        RecyclerView recyclerview = popupView.findViewById(R.id.recyclerview_clazz);
        recyclerview.setLayoutManager(new GridLayoutManager(mContext, 3));
        final int dp10 = DensityUtil.dip2px(mContext, 10);
        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Three-column grid: any item after the first row gets 10dp on top, and any item
                // not in the first column gets 10dp on the left. For example, position 4 (row 2,
                // column 2) gets both, and position 3 gets only the top gap.
                int Position = parent.getChildLayoutPosition(view);
                if (Position >= 3) outRect.top = dp10;
                if (Position % 3 != 0) outRect.left = dp10;
            }
        });

        final LookmeClazzSelectAdapter adapter = new LookmeClazzSelectAdapter(mContext, classList);
        adapter.setCurrentPosition(currentPosition);
        recyclerview.setAdapter(adapter);
        adapter.setmOnItemClickListener(new LookmeClazzSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                popupWindow.dismiss();
                ClazzModel clazzModel = classList.get(position);
                // Picking the class already shown just closes the popup without a reload.
                if (clazzModel.getClazzId().equals(currentClazz.getClazzId())) return;
                currentClazz = clazzModel;
                tv_title.setText(currentClazz.getClazzName());
                currentPosition = position;
                adapter.setCurrentPosition(position);
                loadData();
            }
        });
    }

    private void loadData() {
        mDialog.showLoadingDialog();
        String clazzId;
        if (isDirectors && !LookmeTypeModel.isGiveLessonsClazz(typeId)) {
            // 院长/校长/管理员账号，如果不是【教学设备】，不区分班级
            clazzId = null;
        } else {
            clazzId = currentClazz.getClazzId();
        }
        ApiLookme.appGetCameraPlatformListByType(mContext, clazzId, typeId, new ApiBase.ResponseMoldel<List<LookmeListModel242>>() {
            @Override
            public void onSuccess(List<LookmeListModel242> data) {
                mDialog.closeDialog();
                // The list is cleared before the result is checked, so an empty response also
                // removes the previous class's rows.
                listData.clear();
                if (ArrayUtil.isEmpty(data)) {
                    ll_pickup_empty.setVisibility(View.VISIBLE);
                    mRecyclerview.setVisibility(View.GONE);
                    setOrNotifyAdapter();
                } else {
                    for (LookmeListModel242 item : data) {
                        List<LookmeVideoModel> videoModelList = item.getClassCameraPlatfromList();
                        if(ArrayUtil.isEmpty(videoModelList)) continue;//如果列表为空不显示回标题

                        String liveTitle = item.getTitle();
                        // A title row is added before each group's cameras. For example, groups
                        // with 2 and 3 cameras give 7 rows: title, 2 cameras, title, 3 cameras.
                        LookmeVideoModel videoModel = new LookmeVideoModel();
                        videoModel.set_titleName(liveTitle);
                        videoModel.set_itemType(0);
                        listData.add(videoModel);
                        for (LookmeVideoModel it : videoModelList) {
                            it.set_itemType(1);
                        }

                        //添加所有课程列表
                        listData.addAll(videoModelList);
                    }

                    // listData can still be empty here when every group was skipped for having no
                    // cameras.
                    if(ArrayUtil.isEmpty(listData)){//列表为空，显示空页面
                        ll_pickup_empty.setVisibility(View.VISIBLE);
                        mRecyclerview.setVisibility(View.GONE);
                    }else{
                        ll_pickup_empty.setVisibility(View.GONE);
                        mRecyclerview.setVisibility(View.VISIBLE);
                        setOrNotifyAdapter();
                    }

                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * Returns true for a null model, or when both its class and other camera lists are null or
     * empty.
     */
    private boolean isEmptyData(LookmeListModel data) {
        if (data == null) return true;
        List<LookmeVideoModel> classList = data.getClassCameraPlatfromList();
        List<LookmeVideoModel> otherClassList = data.getOtherCameraPlatfromList();
        return (classList == null || classList.isEmpty())
                && (otherClassList == null || otherClassList.isEmpty());
    }

    /**
     * The first call creates the adapter on listData and sets the click handler. Later calls only
     * notify, because the adapter already holds the same list.
     */
    private void setOrNotifyAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new LookmeListAdapter(mContext);
            mAdapter.setList(listData);
            mRecyclerview.setAdapter(mAdapter);
            mAdapter.setmOnItemClickListener(new LookmeListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The result of the detail screen comes back through onActivityResult.
                    BaseLookmeDetailActivity.startActivityForResult(LookmeListActivity.this, listData.get(position));
                }
            });
        }

    }

    /**
     * Adds a fixed gap below each row and above the first row only.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.i(TAG_LOG, "onActivityResult ... ");
        // Only RESULT_OK with request code 101 is acted on. It reads the played-video model to
        // upload the watch time, then shows the returned message as a toast when it is not empty.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case 101:
                        if (data == null) break;
                        LookmeVideoPlayedModel model = (LookmeVideoPlayedModel) data.getSerializableExtra("lookmeVideoPlayedModel");
                        LookmeHelper.uploadVideoWatchTimeToServer(model);

                        String msg = data.getStringExtra("message");
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                        break;

                    default:
                        break;
                }
            }

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the temporary cache directory whenever this screen is destroyed.
        FileUtils.delete(new File(BaseAppConstants.getTempCachePath()));
    }
}
