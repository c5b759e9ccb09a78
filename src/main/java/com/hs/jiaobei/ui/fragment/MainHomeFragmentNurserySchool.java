/*
 * Runs the nursery-school home tab: it shows attendance counts and two horizontal rows of camera
 * videos, one for classroom cameras and one for other cameras, for the currently selected class.
 * When the class is first set up, when it changes within the same stage, or when the user pulls to
 * refresh, it requests both the attendance numbers and the camera list. Each of those callbacks
 * resets the nested parent's max height. setVideoData splits the camera list between two adapters,
 * and event 1001 patches the cover of a matching item in place. Tapping a video opens the detail
 * screen for a result, and a RESULT_OK with request code 101 uploads watch time and may show a
 * toast.
 */
package com.hs.jiaobei.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiAttendance;
import com.hs.jiaobei.api.ApiLookme;
import com.hs.jiaobei.model.AttendanceClockingInModel;
import com.hs.jiaobei.model.HomeworkModel;
import com.hs.jiaobei.model.LookmeListModel;
import com.hs.jiaobei.model.LookmeVideoModel;
import com.hs.jiaobei.model.LookmeVideoPlayedModel;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.activity.lookme.BaseLookmeDetailActivity;
import com.hs.jiaobei.ui.activity.lookme.LookmeTypeListActivity;
import com.hs.jiaobei.ui.adapter.LookmeClazzAdapterInHome;
import com.hs.jiaobei.utils.LookmeHelper;
import com.hs.jiaobei.utils.WebStart;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;

import java.util.HashMap;
import java.util.List;

/**
 * Relies on members it does not declare, so they come from BaseMainHomeFragment: currentClazz,
 * mPtrFrame, mDialog, TAG_LOG and the two attendance TextViews.
 */
public class MainHomeFragmentNurserySchool extends BaseMainHomeFragment {

    private LinearLayout ll_lookme_content;
    /**
     * Made visible only when the model is null or both camera lists are null or empty.
     */
    private LinearLayout ll_lookme_empty;
    /**
     * Wraps the other-camera row; it is hidden together with the classroom row when there is no
     * video at all.
     */
    private LinearLayout ll_home_video_other;

    /**
     * Holds classroom cameras (recyclerview_home_video_1); mRecyclerviewOther holds the other
     * cameras (recyclerview_home_video_2).
     */
    private RecyclerView mRecyclerviewClazzromm;
    private RecyclerView mRecyclerviewOther;
    private LookmeClazzAdapterInHome mAdapterClassroom;
    private LookmeClazzAdapterInHome mAdapterOther;


    /**
     * Adds a fixed gap in pixels to the right of every item, the last one included. Left, top and
     * bottom offsets stay at the zero that RecyclerView sets before calling getItemOffsets.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = space;
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_main_tab_home_nursery_school;
    }

    @Override
    protected void initViewsAndEvents() {
        // The super call runs first so that inherited views exist. The lookups must come before
        // initVideoView, because that method dereferences both recycler views.
        super.initViewsAndEvents();
        ll_lookme_content = $(R.id.ll_lookme_content);
        ll_lookme_empty = $(R.id.ll_lookme_empty);
        ll_home_video_other = $(R.id.ll_home_video_other);
        mRecyclerviewClazzromm = $(R.id.recyclerview_home_video_1);
        mRecyclerviewOther = $(R.id.recyclerview_home_video_2);
        initVideoView();
        initEvent();
    }

    private void initVideoView() {
        // Disabling nested scrolling keeps the horizontal row from taking part in the outer
        // container's scroll.
        mRecyclerviewClazzromm.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerviewClazzromm.setLayoutManager(layoutManager);
        mRecyclerviewClazzromm.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10)));
        ((SimpleItemAnimator) mRecyclerviewClazzromm.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapterClassroom = new LookmeClazzAdapterInHome(mContext);
        mRecyclerviewClazzromm.setAdapter(mAdapterClassroom);

        // Only the classroom row is registered with mPtrFrame through
        // addUseLazyPapingTouchSlopView; the other row is not passed.
        mPtrFrame.addUseLazyPapingTouchSlopView(mRecyclerviewClazzromm);

        mAdapterClassroom.setmOnItemClickListener(new LookmeClazzAdapterInHome.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the adapter's current list, so it refers to the data last
                // given by setList.
                BaseLookmeDetailActivity.startActivityForResult(MainHomeFragmentNurserySchool.this, mAdapterClassroom.getItem(position));
            }
        });


        // Sets up the second row the same way as the classroom row, with the same 10dp right gap.
        mRecyclerviewOther.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext);
        layoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerviewOther.setLayoutManager(layoutManager1);
        mRecyclerviewOther.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 10)));
        ((SimpleItemAnimator) mRecyclerviewOther.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapterOther = new LookmeClazzAdapterInHome(mContext);
        mRecyclerviewOther.setAdapter(mAdapterOther);

        mAdapterOther.setmOnItemClickListener(new LookmeClazzAdapterInHome.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                BaseLookmeDetailActivity.startActivityForResult(MainHomeFragmentNurserySchool.this, mAdapterOther.getItem(position));
            }
        });

    }

    private void initEvent() {
        // Both entry views, tv_home_to_kanwo and tv_home_to_kanwo2, open the same
        // LookmeTypeListActivity.
        $(R.id.tv_home_to_kanwo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHomeFragmentNurserySchool.this.startActivity(new Intent(mContext, LookmeTypeListActivity.class));
            }
        });

        $(R.id.tv_home_to_kanwo2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHomeFragmentNurserySchool.this.startActivity(new Intent(mContext, LookmeTypeListActivity.class));
            }
        });

        $(R.id.ll_attendance_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app web page by its route key with no extra parameters.
                WebStart.startAppWeb(mContext, "work-teacher-attence-student-list");
            }
        });
    }

    @Override
    protected void pullToRefresh() {
        super.pullToRefresh();
        // Nothing is reloaded while no class is selected. Passing true makes loadVideoData skip
        // the loading dialog.
        if (currentClazz != null) {
            getAttendanceInfo(currentClazz);
            loadVideoData(currentClazz, true);
        }
    }

    @Override
    protected void clazzInited(boolean isFirst) {
        // isFirst is only forwarded to super; the reload is the same either way and shows the
        // loading dialog.
        super.clazzInited(isFirst);
        if (currentClazz != null) {
            getAttendanceInfo(currentClazz);
            loadVideoData(currentClazz, false);
        }

    }

    @Override
    protected void clazzChanged(boolean stageChanged) {
        // On a stage change super is not called and nothing is reloaded here; MainActivity is
        // asked to replace the home fragment instead.
        if (stageChanged) {
            ((MainActivity) getActivity()).chageHomeFragmentForStageChanged();
        } else {
            super.clazzChanged(stageChanged);
            if (currentClazz != null) {
                getAttendanceInfo(currentClazz);
                loadVideoData(currentClazz, false);
            }
        }
    }

    /**
     * Does nothing; no homework data is loaded by this fragment.
     */
    @Override
    protected void updateHomework() {

    }

    protected void getAttendanceInfo(ClazzModel clazzModel) {
        TLog.i(TAG_LOG, "getAttendanceInfo ... ");
        // The request uses both the grade id and the class id of the given class.
        ApiAttendance.getClockingInNum(mContext, clazzModel.getGradeId(), clazzModel.getClazzId(), new ApiBase.ResponseMoldel<AttendanceClockingInModel>() {
            @Override
            public void onSuccess(AttendanceClockingInModel clockingInModel) {
                resetNestedParentMaxHeight();
                // A null model leaves the previously shown counts in place. The empty-string
                // concatenation turns the numbers into text, so 0 is shown as "0".
                if (clockingInModel != null) {
                    tv_home_attendance_at_school.setText(clockingInModel.getClockingInNum() + "");
                    tv_home_attendance_qing_jia.setText(clockingInModel.getLeaveNum() + "");
                }
            }

            // On failure the old counts stay and no message is shown, unlike the video request.
            @Override
            public void onFailure(int code, String msg) {
                resetNestedParentMaxHeight();
            }
        });
    }

    private void jumpToWebView(HomeworkModel homeworkModel) {
        ClazzModel clazzModel = UserPreferences.getSelectClass();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("arrangeId", homeworkModel.getArrange_id());
        paramMap.put("arrangeType", homeworkModel.getArrange_type() + "");
        paramMap.put("arrangeTitle", homeworkModel.getArrange_title());
        paramMap.put("subjectId", homeworkModel.getSubject_id());
        paramMap.put("subjectName", homeworkModel.getSubject_name());
        paramMap.put("clazzId", clazzModel.getClazzId());
        paramMap.put("className", clazzModel.getClazzName());
        WebStart.startAppWeb(mContext, "homework-correcting-choose-stu", paramMap);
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

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        // Any other event code is ignored after super has handled it, and a null payload is
        // skipped.
        if (eventCenter.getEventCode() == 1001) {// video thumbnail updated
            LookmeVideoModel lookmeVideoModel = (LookmeVideoModel) eventCenter.getData();
            if (lookmeVideoModel != null) {
                notifyVideoThumbnailChanged(lookmeVideoModel);
            }
        }
    }

    private void loadVideoData(final ClazzModel clazzModel, final boolean isRefresh) {
        TLog.i(TAG_LOG, "loadVideoData ...");
        // The loading dialog is shown only when not refreshing. Each callback closes it under the
        // same condition, so every show is paired with exactly one close.
        if (!isRefresh) {
            mDialog.showLoadingDialog();
        }

        ApiLookme.getCameraPlatformListInHome(mContext, clazzModel.getClazzId(), new ApiBase.ResponseMoldel<LookmeListModel>() {
            @Override
            public void onSuccess(LookmeListModel data) {
                resetNestedParentMaxHeight();
                if (!isRefresh) {
                    mDialog.closeDialog();
                }
                setVideoData(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                resetNestedParentMaxHeight();
                if (!isRefresh) {
                    mDialog.closeDialog();
                }
                // The error dialog appears in both modes, and the rows keep whatever data they
                // already had.
                mDialog.showMsgDialog(null, msg);
            }
        });
    }


    private void setVideoData(LookmeListModel lookmeListModel) {
        // A null model or two empty lists hides both video rows and shows the empty view before
        // returning; otherwise the empty view is hidden and the other row shown again.
        if (notHasVideo(lookmeListModel)) {
            mRecyclerviewClazzromm.setVisibility(View.GONE);
            ll_home_video_other.setVisibility(View.GONE);
            ll_lookme_empty.setVisibility(View.VISIBLE);
            return;
        }
        ll_home_video_other.setVisibility(View.VISIBLE);
        ll_lookme_empty.setVisibility(View.GONE);

        // The classroom row is shown only when its own list has items. For example, an empty
        // classroom list with two other cameras hides that row and leaves only the other row,
        // showing two items.
        List<LookmeVideoModel> classCameraPlatfromList = lookmeListModel.getClassCameraPlatfromList();
        if (classCameraPlatfromList != null && classCameraPlatfromList.size() > 0) {
            mRecyclerviewClazzromm.setVisibility(View.VISIBLE);
            mAdapterClassroom.setList(classCameraPlatfromList);
            mAdapterClassroom.notifyDataSetChanged();
            TLog.i(TAG_LOG, "classCameraPlatfromList == " + classCameraPlatfromList.size());
        } else {
            mRecyclerviewClazzromm.setVisibility(View.GONE);
            TLog.i(TAG_LOG, "classCameraPlatfromList == null");
        }
        // This is set without any check, so when only the classroom list has items it receives a
        // null or empty list while ll_home_video_other stays visible.
        mAdapterOther.setList(lookmeListModel.getOtherCameraPlatfromList());
        mAdapterOther.notifyDataSetChanged();

    }

    /**
     * Returns true when the model is null, or when each list is null or has size 0. For example,
     * an empty classroom list plus a null other list gives true.
     */
    private boolean notHasVideo(LookmeListModel lookmeListModel) {
        if (lookmeListModel == null) {
            return true;
        }
        List<LookmeVideoModel> classCameraPlatfromList = lookmeListModel.getClassCameraPlatfromList();
        List<LookmeVideoModel> otherCameraPlatfromList = lookmeListModel.getOtherCameraPlatfromList();

        return (classCameraPlatfromList == null || classCameraPlatfromList.size() == 0)
                && (otherCameraPlatfromList == null || otherCameraPlatfromList.size() == 0);
    }

    /**
     * Matches cameras by id and copies only the live cover. The classroom list is searched first,
     * and the search stops at the first match, so an id found in both rows updates only the
     * classroom item.
     */
    private void notifyVideoThumbnailChanged(LookmeVideoModel videoModel) {
        List<LookmeVideoModel> classCameraList = mAdapterClassroom.getList();
        if (classCameraList != null && classCameraList.size() > 0) {
            for (int i = 0; i < classCameraList.size(); i++) {
                LookmeVideoModel model = classCameraList.get(i);
                String localId = model.getId();
                // Items with a null id are skipped, and a null incoming id never matches because
                // equals(null) is false.
                if (localId != null && localId.equals(videoModel.getId())) {
                    model.setLiveCover(videoModel.getLiveCover());
                    mAdapterClassroom.notifyItemChanged(i);
                    return;
                }
            }
        }

        List<LookmeVideoModel> otherCameraList = mAdapterOther.getList();
        if (otherCameraList != null && otherCameraList.size() > 0) {
            for (int i = 0; i < otherCameraList.size(); i++) {
                LookmeVideoModel model = otherCameraList.get(i);
                String localId = model.getId();
                if (localId != null && localId.equals(videoModel.getId())) {
                    model.setLiveCover(videoModel.getLiveCover());
                    mAdapterOther.notifyItemChanged(i);
                    return;
                }
            }
        }
    }


    @Override
    public 
    void onResume() {
        super.onResume();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.i(TAG_LOG, "onActivityResult ... ");
        // Only RESULT_OK with request code 101 is acted on; every other result falls through with
        // no effect.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 101) {
                    // A null intent returns early, so neither the upload nor the toast happens.
                    if (data == null) {
                        return;
                    }
                    // The played-video extra is passed straight to LookmeHelper, which sends the
                    // watch time to the server.
                    LookmeHelper.uploadVideoWatchTimeToServer((LookmeVideoPlayedModel) data.getSerializableExtra("lookmeVideoPlayedModel"));
                    String message = data.getStringExtra("message");
                    // The toast appears only for a non-null, non-empty message.
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

}
