/*
 * Home tab for a leader, built on the base home fragment, whose attendance card is reused for
 * teacher attendance. It fetches a teacher clock summary through ApiClock and shows at-school and
 * on-leave counts plus a badge with the total of pending approval counts. Reloads happen on setup,
 * on pull-to-refresh, on a class change that asks for it, on event code 106, and on resume after
 * the approval page was opened. Three tappable areas open web pages chosen by a route key.
 */
package com.hs.jiaobei.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiClock;
import com.hs.jiaobei.model.HomeClockModel;
import com.hs.jiaobei.utils.WebStart;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.utils.TLog;

public class MainHomeFragmentLeader extends BaseMainHomeFragment {
    TextView tv_approve_num;
    /**
     * Set when the approval page is opened. onResume reads it once to reload the badge on return,
     * then clears it.
     */
    private boolean isApprovalClicked = false;
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_attendance_container:
                    WebStart.startAppWeb(mContext, "work-leader-attence-list");
                    break;
                case R.id.ll_statistical:
                    WebStart.startAppWeb(mContext, "usage-statistics");
                    break;
                case R.id.rl_approve_num:
                    isApprovalClicked = true;
                    WebStart.startAppWeb(mContext, "work-leader-auditing");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        //再次设置背景为 教师考勤背景
        ((LinearLayout) $(R.id.ll_attendance_container)).setBackgroundResource(R.drawable.home_attendance_top);
        tv_approve_num = (TextView) $(R.id.tv_approve_num);
        $(R.id.ll_attendance_container, onClickListener);
        $(R.id.ll_statistical, onClickListener);
        $(R.id.rl_approve_num, onClickListener);
        ((TextView) $(R.id.tv_attendance_title)).setText("教师考勤");

        loadTeacherAttendanceAndApplyCount();
    }


    @Override
    protected void pullToRefresh() {
        super.pullToRefresh();
        loadTeacherAttendanceAndApplyCount();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_main_tab_home_leader;
    }

    @Override
    protected void clazzInited(boolean success) {
        super.clazzInited(success);
    }

    @Override
    protected void clazzChanged(boolean needInvodeInited) {
        super.clazzChanged(needInvodeInited);
        // Reloads only when the base class signals that initialisation work is needed.
        if (needInvodeInited) {
            loadTeacherAttendanceAndApplyCount();
        }
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onUserVisible() {

    }


    private void loadTeacherAttendanceAndApplyCount() {
        TLog.i(TAG_LOG, "loadTeacherAttendanceAndApplyCount ... ");
        ApiClock.getTeacherClockPage(mContext, new ApiBase.ResponseMoldel<HomeClockModel>() {
            @Override
            public void onSuccess(HomeClockModel homeClockModel) {
                // Runs on both success and failure so the layout is reset whatever the outcome.
                resetNestedParentMaxHeight();
                bindViews(homeClockModel);
            }

            @Override
            public void onFailure(int errorCode, String dataString) {
                resetNestedParentMaxHeight();
                // Shows the failure text from the response, with no title.
                mDialog.showMsgDialog(null, dataString);
            }
        });
    }

    private void bindViews(HomeClockModel homeClockModel) {
        // A null model leaves the values already shown unchanged.
        if (homeClockModel == null) {
            return;
        }
        Integer toSchoolTeacherCount = homeClockModel.getToSchoolTeacherCount();
        // Missing counts are shown as 0 rather than left blank.
        toSchoolTeacherCount = toSchoolTeacherCount == null ? 0 : toSchoolTeacherCount;
        tv_home_attendance_at_school.setText("" + toSchoolTeacherCount);
        Integer leaveTeacherCount = homeClockModel.getLeaveTeacherCount();
        leaveTeacherCount = leaveTeacherCount == null ? 0 : leaveTeacherCount;
        tv_home_attendance_qing_jia.setText(leaveTeacherCount + "");

        Integer leaveApproveCount = homeClockModel.getLeaveApproveCount();
        Integer clockApproveCount = homeClockModel.getClockApproveCount();
        Integer updateTimeCount = homeClockModel.getUpdateTimeCount();
        // Adds only counts that are present and positive, e.g. leave 2, clock null, update -1
        // gives 2.
        int count = 0;
        if (leaveApproveCount != null && leaveApproveCount > 0) {
            count += leaveApproveCount;
        }
        if (clockApproveCount != null && clockApproveCount > 0) {
            count += clockApproveCount;
        }
        if (updateTimeCount != null && updateTimeCount > 0) {
            count += updateTimeCount;
        }
        // The badge is hidden at zero, so no "0" is ever shown.
        if (count > 0) {
            tv_approve_num.setVisibility(View.VISIBLE);
            tv_approve_num.setText(String.valueOf(count));
        } else {
            tv_approve_num.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        switch (eventCenter.getEventCode()) {
            case 106:
                loadTeacherAttendanceAndApplyCount();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once after returning from the approval page, since approvals made there change
        // the counts.
        if (isApprovalClicked) {
            loadTeacherAttendanceAndApplyCount();
            isApprovalClicked = false;
        }

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void updateHomework() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
