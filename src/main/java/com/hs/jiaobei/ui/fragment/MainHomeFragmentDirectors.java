/*
 * Builds the home screen for a school-leader account on top of the shared home fragment, filling
 * attendance, headcount and optional micro-specialty cards from several independent server
 * requests. initViewsAndEvents binds views, wires click handlers, then fires all requests at once;
 * each callback writes only its own card, so they may finish in any order. Teacher and student
 * attendance share two base-class text views, so both results are cached in fields and the
 * attendance tab flag decides which one is shown. Class selection loads stage and class data
 * lazily, caches it, and stores the chosen class in user preferences.
 */
package com.hs.jiaobei.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiChairmanMicro;
import com.hs.jiaobei.api.ApiClock;
import com.hs.jiaobei.model.ChairmanMicroModel;
import com.hs.jiaobei.model.HomeClockModel;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.adapter.HomeMenuPagerAdapter;
import com.hs.jiaobei.ui.widgets.CircleProgressView;
import com.hs.jiaobei.utils.WebStart;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.widgets.Custom2Pickers;
import com.lorbera.framework.ui.widgets.CustomPickerItem;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiDirectors;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.directors.DirectorsClazzModel;
import com.lorbera.user.model.directors.SchoolStudentClockModel;
import com.lorbera.user.model.directors.StageModel;
import com.lorbera.user.model.directors.StudentStatisticsModel;
import com.lorbera.user.model.directors.TeacherDetailModel;
import com.lorbera.user.model.directors.TeacherTotalModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 校领导首页
 */
public class MainHomeFragmentDirectors extends BaseMainHomeFragment {

    /**
     * Micro-specialty card views; the whole card is hidden when the feature is off or the check
     * fails, and shown once statistics are requested.
     */
    LinearLayout ll_micro_container;
    TextView tv_micro_term;
    TextView tv_micro_detail;
    CircleProgressView circle_progress_view_teacher;
    TextView tv_micro_teacher_rate;
    TextView tv_micro_teacher_used;
    TextView tv_micro_teacher_all;
    CircleProgressView circle_progress_view_stu;
    TextView tv_micro_stu_rate;
    TextView tv_micro_stu_used;
    TextView tv_micro_stu_all;

    /**
     * Which attendance tab is active; read by both attendance callbacks and set by the two tab
     * click handlers, so a late response never overwrites the other tab's numbers.
     */
    private boolean attendanceTeacherSelected = true;

    /**
     * Attendance tab headers and their underline views; the counts themselves go into base-class
     * views shared by both tabs.
     */
    RelativeLayout rl_attendance_teacher;
    TextView tv_attendance_teacher;
    View view_attendance_teacher;
    RelativeLayout rl_attendance_student;
    TextView tv_attendance_student;
    View view_attendance_student;
    TextView tv_attendance_detail;

    /**
     * Teacher headcount card: slot 1 is the total, slots 2 to 6 hold per-stage counts with their
     * stage names in the matching hint views.
     */
    LinearLayout ll_statistics_teacher_container;
    TextView tv_statistics_teacher;
    View view_statistics_teacher;
    TextView tv_statistics_teacher_1;
    TextView tv_statistics_teacher_hint_2;
    TextView tv_statistics_teacher_2;
    TextView tv_statistics_teacher_hint_3;
    TextView tv_statistics_teacher_3;
    TextView tv_statistics_teacher_hint_4;
    TextView tv_statistics_teacher_4;
    TextView tv_statistics_teacher_hint_5;
    TextView tv_statistics_teacher_5;
    TextView tv_statistics_teacher_hint_6;
    TextView tv_statistics_teacher_6;

    /**
     * Student headcount card, shown instead of the teacher card when the student statistics tab is
     * chosen.
     */
    LinearLayout ll_statistics_student_container;
    TextView tv_statistics_student;
    View view_statistics_student;
    TextView tv_statistics_at_school;
    TextView tv_statistics_boy;
    TextView tv_statistics_girl;
    TextView tv_statistics_enter_school;
    TextView tv_statistics_leave_school;

    /**
     * Last attendance responses, kept so switching tabs can redraw the shared count views without
     * a new request; null until the matching request succeeds.
     */
    private SchoolStudentClockModel studentClock;
    private HomeClockModel teacherClock;

    /** 1 开启了微专业功能 0 未开启 */
    private String haveMicroTag = null;

    /**
     * Calls super first so the base-class views used below already exist, then hides base header
     * parts that this role does not use. initEvent must run after all bindings because its
     * listeners use these fields, and the five requests start only after both.
     */
    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        iv_home_role.setVisibility(View.INVISIBLE);
        rl_home_class_container.setVisibility(View.INVISIBLE);
        viewTitleBg.setVisibility(View.INVISIBLE);

        rl_attendance_teacher = $(R.id.rl_attendance_teacher);
        tv_attendance_teacher = $(R.id.tv_attendance_teacher);
        view_attendance_teacher = $(R.id.view_attendance_teacher);
        rl_attendance_student = $(R.id.rl_attendance_student);
        tv_attendance_student = $(R.id.tv_attendance_student);
        view_attendance_student = $(R.id.view_attendance_student);
        tv_attendance_detail = $(R.id.tv_attendance_detail);

        ll_statistics_teacher_container = $(R.id.ll_statistics_teacher_container);
        tv_statistics_teacher = $(R.id.tv_statistics_teacher);
        view_statistics_teacher = $(R.id.view_statistics_teacher);
        tv_statistics_teacher_1 = $(R.id.tv_statistics_teacher_1);
        tv_statistics_teacher_2 = $(R.id.tv_statistics_teacher_2);
        tv_statistics_teacher_3 = $(R.id.tv_statistics_teacher_3);
        tv_statistics_teacher_4 = $(R.id.tv_statistics_teacher_4);
        tv_statistics_teacher_5 = $(R.id.tv_statistics_teacher_5);
        tv_statistics_teacher_6 = $(R.id.tv_statistics_teacher_6);
        tv_statistics_teacher_hint_2 = $(R.id.tv_statistics_teacher_hint_2);
        tv_statistics_teacher_hint_3 = $(R.id.tv_statistics_teacher_hint_3);
        tv_statistics_teacher_hint_4 = $(R.id.tv_statistics_teacher_hint_4);
        tv_statistics_teacher_hint_5 = $(R.id.tv_statistics_teacher_hint_5);
        tv_statistics_teacher_hint_6 = $(R.id.tv_statistics_teacher_hint_6);

        ll_statistics_student_container = $(R.id.ll_statistics_student_container);
        tv_statistics_student = $(R.id.tv_statistics_student);
        view_statistics_student = $(R.id.view_statistics_student);
        tv_statistics_at_school = $(R.id.tv_statistics_at_school);
        tv_statistics_boy = $(R.id.tv_statistics_boy);
        tv_statistics_girl = $(R.id.tv_statistics_girl);
        tv_statistics_enter_school = $(R.id.tv_statistics_enter_school);
        tv_statistics_leave_school = $(R.id.tv_statistics_leave_school);

        ll_micro_container = $(R.id.ll_micro_container);
        tv_micro_term = $(R.id.tv_micro_term);
        tv_micro_detail = $(R.id.tv_micro_detail);
        circle_progress_view_teacher = $(R.id.circle_progress_view_teacher);
        tv_micro_teacher_rate = $(R.id.tv_micro_teacher_rate);
        tv_micro_teacher_used = $(R.id.tv_micro_teacher_used);
        tv_micro_teacher_all = $(R.id.tv_micro_teacher_all);
        circle_progress_view_stu = $(R.id.circle_progress_view_stu);
        tv_micro_stu_rate = $(R.id.tv_micro_stu_rate);
        tv_micro_stu_used = $(R.id.tv_micro_stu_used);
        tv_micro_stu_all = $(R.id.tv_micro_stu_all);

        initEvent();
        checkHaveMicro();
        getTeacherClockPage();
        getStuClockInChairman();
        getStudentStatistics();
        getTeacherStatistics();
    }

    /**
     * Only event code 106 triggers work here, and it reloads teacher attendance only; student
     * attendance and headcounts are left as they are.
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        if (eventCenter.getEventCode() == 106) {
            getTeacherClockPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取本校区学生人数信息
     */
    private void getStudentStatistics() {
        // On failure nothing changes, so the views keep whatever text they had, from the layout or
        // an earlier success.
        ApiDirectors.getStudentStatistics(mContext, new ApiBase.ResponseMoldel<StudentStatisticsModel>() {
            @Override
            public void onSuccess(StudentStatisticsModel data) {
                tv_statistics_at_school.setText(String.valueOf(data.getTotalNum()));
                tv_statistics_boy.setText(String.valueOf(data.getBoyNum()));
                tv_statistics_girl.setText(String.valueOf(data.getGirlNum()));
                tv_statistics_enter_school.setText(String.valueOf(data.getInNum()));
                tv_statistics_leave_school.setText(String.valueOf(data.getOutNum()));
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    /**
     * 获取本校区教师统计信息
     */
    private void getTeacherStatistics() {
        // On failure the card is left untouched, the same as the student statistics request.
        ApiDirectors.getTeacherCount(mContext, new ApiBase.ResponseMoldel<TeacherTotalModel>() {
            @Override
            public void onSuccess(TeacherTotalModel data) {
                tv_statistics_teacher_1.setText(String.valueOf(data.getTotalNum()));
                // Stages fill slots 2 to 6 in list order, one stage per slot; any stage past the
                // fifth is not shown.
                List<TeacherDetailModel> list = data.getStageList();
                // A list with fewer than five entries throws at the first missing index: slots set
                // before that keep their new values and the rest keep their old text. A null list
                // throws before any slot is set, leaving only the total updated.
                try {
                    tv_statistics_teacher_2.setText(String.valueOf(list.get(0).getCount()));
                    tv_statistics_teacher_hint_2.setText(list.get(0).getStageName() + "(人)");
                    tv_statistics_teacher_3.setText(String.valueOf(list.get(1).getCount()));
                    tv_statistics_teacher_hint_3.setText(list.get(1).getStageName() + "(人)");
                    tv_statistics_teacher_4.setText(String.valueOf(list.get(2).getCount()));
                    tv_statistics_teacher_hint_4.setText(list.get(2).getStageName() + "(人)");
                    tv_statistics_teacher_5.setText(String.valueOf(list.get(3).getCount()));
                    tv_statistics_teacher_hint_5.setText(list.get(3).getStageName() + "(人)");
                    tv_statistics_teacher_6.setText(String.valueOf(list.get(4).getCount()));
                    tv_statistics_teacher_hint_6.setText(list.get(4).getStageName() + "(人)");
                } catch (Exception e) {
                    CrashReportUtil.postCatchedException(e);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    /**
     * Cached picker data: each item is a stage whose child items are its classes, with each
     * class's grade id kept as the tag. It is built by getStageList and reused by selectClazz.
     */
    private List<CustomPickerItem> stageDatas;

    /**
     * Shows a blocking loading dialog, and both callbacks close it before doing anything else, so
     * the screen is never left locked on either path.
     */
    private void getStageList(final HomeMenuPagerAdapter.Callback callback) {
        mDialog.showLoadingDialog();
        ApiDirectors.getStageList(mContext, new ApiBase.ResponseMoldel<List<StageModel>>() {
            @Override
            public void onSuccess(List<StageModel> data) {
                mDialog.closeDialog();
                // A fresh list replaces any earlier cache rather than appending, so repeated loads
                // do not duplicate stages.
                stageDatas = new ArrayList<>();
                for (StageModel stageModel : data) {
                    CustomPickerItem stageItem = new CustomPickerItem(stageModel.getId(), stageModel.getName());
                    List<CustomPickerItem> clazzItems = new ArrayList<>();
                    List<DirectorsClazzModel> clazzList = stageModel.getClazzList();
                    // A stage with a null or empty class list still becomes a picker item, just
                    // with an empty child list.
                    if (clazzList != null && clazzList.size() > 0) {
                        for (DirectorsClazzModel clazzModel : clazzList) {
                            CustomPickerItem clazzItem = new CustomPickerItem(clazzModel.getId(), clazzModel.getName());
                            // The grade id rides along in the tag so the select handler can
                            // rebuild a full class record without another lookup.
                            clazzItem.setTag(clazzModel.getGrade_id());
                            clazzItems.add(clazzItem);
                        }
                    }
                    stageItem.setItems(clazzItems);
                    stageDatas.add(stageItem);
                }
                // The picker is shown once with the full stage list. An empty stage list from the
                // server shows no picker at all.
                if (!stageDatas.isEmpty()) {
                    showTwoPickersView(stageDatas, callback);
                }
            }

            // Unlike the other requests here, a failure is shown to the user, because this call
            // comes from an explicit class-picking action.
            @Override
            public void onFailure(int errorCode, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    /**
     * 校长是否开启微专业
     */
    @Override
    protected void checkHaveMicro() {
        super.checkHaveMicro();
        // The result sets haveMicroTag to "1" or "0", which pullToRefresh reads to decide whether
        // to re-check or just reload statistics.
        ApiUser.checkHaveMicro(mContext, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String data) {
                // Only the exact string "1" enables the card; null or any other value is stored as
                // "0" and hides it.
                if (data != null && data.equals("1")) {
                    haveMicroTag = data;
                    getHomePageStatistics();
                } else {
                    haveMicroTag = "0";
                    ll_micro_container.setVisibility(View.GONE);
                }
            }

            // A failed check hides the card but leaves haveMicroTag as it was, so if it was still
            // null the next pull-to-refresh asks again.
            @Override
            public void onFailure(int errorCode, String message) {
                ll_micro_container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取校长界面统计信息
     */
    private void getHomePageStatistics() {
        // Both callbacks make the card visible; on failure it shows with whatever values it held
        // before, plus an error dialog.
        ApiChairmanMicro.getHomePageStatistics(mContext, new ApiBase.ResponseMoldel<ChairmanMicroModel>() {
            @Override
            public void onFailure(int errorCode, String message) {
                ll_micro_container.setVisibility(View.VISIBLE);
                mDialog.showMsgDialog(null, message);
            }

            @Override
            public void onSuccess(ChairmanMicroModel data) {
                ll_micro_container.setVisibility(View.VISIBLE);
                tv_micro_term.setText(data.getTermName() + "");
                Integer teacherNumber = data.getTeacherNumber();
                Integer teacherUserNumber = data.getTeacherUserNumber();
                Integer studentNumber = data.getStudentNumber();
                Integer studentUserNumber = data.getStudentUserNumber();
                // Shared by the teacher and student blocks; each block fills it again before use,
                // so no value leaks between them.
                float progress;
                // Each block needs both counts; if either is null that block's views and ring are
                // left unchanged while the other block still updates.
                if (teacherNumber != null && teacherUserNumber != null) {
                    tv_micro_teacher_used.setText(teacherUserNumber + "");
                    tv_micro_teacher_all.setText("覆盖教师：" + teacherNumber + "人");
                    progress = getProgress(teacherUserNumber,teacherNumber);
                    tv_micro_teacher_rate.setText(getRate(progress));
                    circle_progress_view_teacher.setProgressWithAnim(-progress);
                }

                if (studentNumber != null && studentUserNumber != null) {
                    tv_micro_stu_used.setText(studentUserNumber + "");
                    tv_micro_stu_all.setText("覆盖学生：" + studentNumber + "人");
                    progress = getProgress(studentUserNumber,studentNumber);
                    tv_micro_stu_rate.setText(getRate(progress));
                    circle_progress_view_stu.setProgressWithAnim(-progress);
                }
            }
        });
    }

    /**
     * 计算百分比
     */
    private float getProgress(Integer minuend, Integer divider) {
        // Returns a percentage from 0 upward, not a fraction. Example: 45 used of 60 gives 45 *
        // 100 / 60 = 75.0. A null input or a zero total gives 0, which avoids dividing by zero.
        if (minuend == null || divider == null || divider == 0) return 0f;
        // Multiplying by the float 100.0f first makes the division floating point; with plain
        // ints, 45 / 60 would give 0 before scaling.
        return ((minuend * 100.0f) / divider);
    }

    /**
     * 获取百分比
     */
    private String getRate(float progress) {
        // A zero result skips formatting and returns the fixed text "0%".
        if (progress == 0) return "0%";
        // The pattern keeps at most two decimals and drops trailing zeros, rounding by
        // DecimalFormat's default half-even mode: 75.0 gives "75%", 33.333 gives "33.33%", 66.666
        // gives "66.67%". The decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(progress) + "%";
    }

    /**
     * 获取校长，教师考勤信息
     */
    private void getTeacherClockPage() {
        // The response is always cached, even when the student tab is showing, so a later switch
        // to the teacher tab can show it at once.
        ApiClock.getTeacherClockPage(mContext, new ApiBase.ResponseMoldel<HomeClockModel>() {
            @Override
            public void onSuccess(HomeClockModel data) {
                teacherClock = data;
                // Writes the shared count views only while the teacher tab is active; otherwise
                // the teacher tab click handler applies the cached value later.
                if (attendanceTeacherSelected) {
                    tv_home_attendance_at_school.setText(String.valueOf(teacherClock.getToSchoolTeacherCount()));
                    tv_home_attendance_qing_jia.setText(String.valueOf(teacherClock.getLeaveTeacherCount()));
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    /**
     * 获取校长，学生考勤信息
     */
    private void getStuClockInChairman() {
        // Same as teacher attendance: always cached, and shown only while the student tab is
        // active.
        ApiDirectors.getStuClockInChairman(mContext, new ApiBase.ResponseMoldel<SchoolStudentClockModel>() {
            @Override
            public void onSuccess(SchoolStudentClockModel data) {
                studentClock = data;
                if (!attendanceTeacherSelected) {
                    tv_home_attendance_at_school.setText(String.valueOf(studentClock.getArriveNum()));
                    tv_home_attendance_qing_jia.setText(String.valueOf(studentClock.getLeaveNum()));
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    /**
     * 选择班级
     */
    public void selectClazz(HomeMenuPagerAdapter.Callback callback) {
        // Loads from the server only when nothing is cached; an empty server reply leaves the
        // cache empty, so the next call tries again.
        if (stageDatas == null || stageDatas.size() == 0) {
            getStageList(callback);
        } else {
            showTwoPickersView(stageDatas, callback);
        }
    }

    /**
     * Requires the fragment to be attached to a MainActivity, since the cast would throw on any
     * other host.
     */
    private void showTwoPickersView(List<CustomPickerItem> stageDatas, final HomeMenuPagerAdapter.Callback callback) {
        ((MainActivity) getActivity()).showTwoPickersView(stageDatas, new Custom2Pickers.On2PickerSelectItemListener() {
            @Override
            public void OnSelect(CustomPickerItem parentItem, CustomPickerItem item) {
                // Only the child (class) item is used; parentItem, the stage, is ignored.
                ClazzModel clazzModel = new ClazzModel();
                clazzModel.setClazzId(item.getId());
                clazzModel.setClazzName(item.getName());
                // The tag holds the grade id set while building the picker items in getStageList.
                clazzModel.setGradeId(item.getTag());
                // The class is saved before the callback fires, so the caller can read the new
                // selection from preferences.
                UserPreferences.setSelectClass(clazzModel);
                callback.success();
            }
        });
    }


    /**
     * Wires the two tab pairs and the links to web pages. The statistics tabs only toggle
     * containers, while the attendance tabs also redraw the shared count views from cache.
     */
    private void initEvent(){
        // Selecting the teacher tab sets the flag before redrawing, so a teacher attendance
        // response arriving afterwards also writes to the views.
        rl_attendance_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendanceTeacherSelected = true;
                tv_attendance_teacher.setTextColor(getResources().getColor(R.color.global_color));
                tv_attendance_student.setTextColor(getResources().getColor(R.color.text_default_color));
                view_attendance_teacher.setVisibility(View.VISIBLE);
                view_attendance_student.setVisibility(View.GONE);
                // The detail link exists only for teacher attendance; the student handler hides it
                // again.
                tv_attendance_detail.setVisibility(View.VISIBLE);
                if (teacherClock != null) {
                    tv_home_attendance_at_school.setText(String.valueOf(teacherClock.getToSchoolTeacherCount()));
                    tv_home_attendance_qing_jia.setText(String.valueOf(teacherClock.getLeaveTeacherCount()));
                }
            }
        });

        rl_attendance_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendanceTeacherSelected = false;
                tv_attendance_teacher.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_attendance_student.setTextColor(getResources().getColor(R.color.global_color));
                view_attendance_teacher.setVisibility(View.GONE);
                view_attendance_student.setVisibility(View.VISIBLE);
                tv_attendance_detail.setVisibility(View.GONE);
                // With no cached student response the shared views keep the teacher numbers until
                // the student request succeeds, and its callback then fills them because the flag
                // is already false.
                if (studentClock != null) {
                    tv_home_attendance_at_school.setText(String.valueOf(studentClock.getArriveNum()));
                    tv_home_attendance_qing_jia.setText(String.valueOf(studentClock.getLeaveNum()));
                }
            }
        });

        // Each link opens an in-app web page chosen by a route key; the keys must match pages the
        // web layer knows.
        tv_attendance_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebStart.startAppWeb(mContext, "work-leader-attence-list");
            }
        });

        // Statistics tab switching shows one headcount container and hides the other; both were
        // filled at startup, so no request is needed.
        $(R.id.rl_statistics_teacher, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_statistics_teacher.setTextColor(getResources().getColor(R.color.global_color));
                tv_statistics_student.setTextColor(getResources().getColor(R.color.text_default_color));
                view_statistics_teacher.setVisibility(View.VISIBLE);
                view_statistics_student.setVisibility(View.GONE);
                ll_statistics_teacher_container.setVisibility(View.VISIBLE);
                ll_statistics_student_container.setVisibility(View.GONE);
            }
        });

        $(R.id.rl_statistics_student, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_statistics_teacher.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_statistics_student.setTextColor(getResources().getColor(R.color.global_color));
                view_statistics_teacher.setVisibility(View.GONE);
                view_statistics_student.setVisibility(View.VISIBLE);
                ll_statistics_teacher_container.setVisibility(View.GONE);
                ll_statistics_student_container.setVisibility(View.VISIBLE);
            }
        });

        $(R.id.tv_statistics_detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebStart.startAppWeb(mContext, "leader-people-counting");
            }
        });

        $(R.id.ll_statistical_teacher, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 教师统计
                WebStart.startAppWeb(mContext, "usage-statistics");
            }
        });

        $(R.id.ll_statistical_parent,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 家长统计
                WebStart.startAppWeb(mContext, "usage-statistics-parent");
            }
        });

        $(R.id.tv_micro_detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebStart.startAppWeb(mContext, "work-leader-micro-statistics");
            }
        });
    }

    /**
     * Reloads attendance and the micro card but not the headcount cards, which are loaded only
     * once in initViewsAndEvents.
     */
    @Override
    protected void pullToRefresh() {
        super.pullToRefresh();
        getTeacherClockPage();
        getStuClockInChairman();
        // A null tag means the feature check has never succeeded, so it is repeated; "1" reloads
        // statistics; "0" does nothing, so the card stays hidden for the life of the fragment.
        if (haveMicroTag == null) {
            checkHaveMicro();
        } else if (haveMicroTag.equals("1")) {
            getHomePageStatistics(); // 刷新微专业统计信息
        }
    }

    @Override
    protected void clazzInited(boolean hasClass) {
        super.clazzInited(hasClass);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_main_tab_home_directors;
    }

    @Override
    protected void updateHomework() {

    }
}
