/*
 * Middle-school home tab that fills three sections once a class is known: attendance counts, a
 * homework list, and a paged strip of micro-lessons. The base class hooks (clazzInited,
 * clazzChanged, pullToRefresh, updateHomework) start the network calls, and each callback writes
 * straight into views looked up in initViewsAndEvents, so that lookup must run before any hook
 * fires. The micro-lesson part is a chain: checkHaveMicro shows the section and calls initLesson,
 * which picks a term and calls getMicroInfo, whose result bindViewAboutLesson turns into pager
 * fragments and indicator dots. The dot list pointListLesson is shared between bindViewAboutLesson
 * and the page-change listener through updateLessonPointState.
 */
package com.hs.jiaobei.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiAttendance;
import com.hs.jiaobei.api.ApiHomework;
import com.hs.jiaobei.model.AttendanceClockingInModel;
import com.hs.jiaobei.model.HomeworkModel;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.adapter.HomeHomeworkRecordAdapter;
import com.hs.jiaobei.utils.WebStart;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.LessonModel;
import com.lorbera.micro.lesson.model.LessonResultModel;
import com.lorbera.micro.lesson.model.TremListModel;
import com.lorbera.micro.lesson.ui.MainMicroLessonActivity;
import com.lorbera.micro.lesson.ui.fragment.LessonInHomeFragment;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ClazzModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainHomeFragmentMiddleSchool extends BaseMainHomeFragment {

    /**
     * Created on the first non-empty homework result and reused after that, so later loads only
     * swap its list.
     */
    private HomeHomeworkRecordAdapter mAdapter;

    protected LinearLayout ll_micro_lesson_container;            //一周微课容器
    protected MultiStateView multi_state_view_lesson;            //微课多状态view
    protected ViewPager viewpager_lesson;                        //微课viewpager
    protected TextView tv_lesson_all;                            //微课全部
    protected LinearLayout ll_viewpager_lesson_point;            //微课小圆点
    /**
     * Null until the first non-empty lesson bind, and empty when that bind had a single lesson, so
     * updateLessonPointState then does nothing.
     */
    private List<View> pointListLesson;                            //微课小圆点

    private LinearLayout ll_empty_homework;
    private RecyclerView mRecyclerviewHomework;
    /**
     * initLesson sets this to 1 when some term carries the selected flag and to 0 otherwise; it
     * decides whether to fall back to the first term.
     */
    private int isSeleted = 0;//当前是否有选中的学期
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_main_tab_home_middle_school;
    }

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();

        ll_micro_lesson_container = $(R.id.ll_micro_lesson_container);
        multi_state_view_lesson = $(R.id.multi_state_view_lesson);
        tv_lesson_all = $(R.id.tv_lesson_all);
        viewpager_lesson = $(R.id.viewpager_lesson);
        ll_viewpager_lesson_point = $(R.id.viewpager_lesson_point);

        ll_empty_homework = $(R.id.ll_empty_root);
        mRecyclerviewHomework = $(R.id.recyclerview_homework_record);
        // Nested scrolling is turned off so the list does not send nested scroll events to its
        // scrolling parent.
        mRecyclerviewHomework.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerviewHomework.setLayoutManager(linearLayoutManager);
        mRecyclerviewHomework.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every homework row gets a 10dp bottom gap, converted to pixels for the screen
                // density.
                outRect.bottom = DensityUtil.dip2px(mContext, 10);
            }
        });

        // initEvent reads viewpager_lesson and tv_lesson_all, so it must come after they are
        // looked up above.
        initEvent();
    }

    private void initEvent() {
        $(R.id.ll_attendance_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebStart.startAppWeb(mContext, "work-teacher-attence-student-list");
            }
        });
        $(R.id.tv_homework_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebStart.startAppWeb(mContext, "homework-history-work");
            }
        });

        if (viewpager_lesson != null) {
            mPtrFrame.addUseLazyPapingTouchSlopView(viewpager_lesson);
            viewpager_lesson.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    updateLessonPointState(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        if (tv_lesson_all != null) {
            tv_lesson_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, MainMicroLessonActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Reloads all three sections with isRefresh true, so no blocking loading dialog is shown, and
     * only when a class is already selected.
     */
    @Override
    protected void pullToRefresh() {
        super.pullToRefresh();
        if (currentClazz != null) {
            getAttendanceInfo(currentClazz);
            getHomework(currentClazz, true);
            checkHaveMicro();
        }
    }

    @Override
    protected void updateHomework() {
        // No null check here; getHomework returns early itself when currentClazz is null.
        getHomework(currentClazz, true);
    }

    @Override
    protected void clazzInited(boolean isStageChanged) {
        super.clazzInited(isStageChanged);
        if (currentClazz != null) {
            getAttendanceInfo(currentClazz);
            getHomework(currentClazz, false);
            checkHaveMicro();
        }
    }

    @Override
    protected void clazzChanged(boolean isStageChanged) {
        // On a stage change the host activity swaps the home fragment, so nothing is loaded here;
        // the cast needs the host to be MainActivity. A plain class change reloads attendance and
        // homework but leaves the micro-lesson section as it was.
        if (isStageChanged) {
            ((MainActivity) getActivity()).chageHomeFragmentForStageChanged();
        } else {
            super.clazzChanged(isStageChanged);
            if (currentClazz != null) {
                getAttendanceInfo(currentClazz);
                getHomework(currentClazz, false);
            }
        }
    }

    /**
     * The model must not be null; every caller here checks currentClazz first.
     * resetNestedParentMaxHeight is called in both callbacks, so it runs once per request whatever
     * the outcome.
     */
    protected void getAttendanceInfo(ClazzModel model) {
        TLog.i(TAG_LOG, "getAttendanceInfo ... ");
        ApiAttendance.getClockingInNum(mContext, model.getGradeId(), model.getClazzId(), new ApiBase.ResponseMoldel<AttendanceClockingInModel>() {
            @Override
            public void onSuccess(AttendanceClockingInModel attendanceClockingInModel) {
                resetNestedParentMaxHeight();
                if (attendanceClockingInModel != null) {
                    // Appending "" turns the counts into text; if they are ints, setText would
                    // otherwise read them as string resource ids.
                    tv_home_attendance_at_school.setText(attendanceClockingInModel.getClockingInNum() + "");
                    tv_home_attendance_qing_jia.setText(attendanceClockingInModel.getLeaveNum() + "");
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                resetNestedParentMaxHeight();
            }
        });
    }

    private void getHomework(ClazzModel model, final boolean isRefresh) {
        TLog.i(TAG_LOG, "getHomework ... ");
        if (model == null) {
            return;
        }
        // Only the non-refresh path opens the dialog, so only that path closes it in both
        // callbacks.
        if (!isRefresh) {
            mDialog.showLoadingDialog();
        }

        // On failure the list keeps what it showed before; setAdapter is reached only on success.
        ApiHomework.appTeacherHomepage(mContext, model.getClazzId(), 1, new ApiBase.ResponseMoldel<List<HomeworkModel>>() {
            @Override
            public void onSuccess(List<HomeworkModel> datas) {
                resetNestedParentMaxHeight();
                if (!isRefresh) {
                    mDialog.closeDialog();
                }
                setAdapter(datas);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                resetNestedParentMaxHeight();
                if (!isRefresh) {
                    mDialog.closeDialog();
                }
            }
        });
    }

    /**
     * 检查是否有授课权限
     */
    @Override
    protected void checkHaveMicro() {
        ApiUser.checkHaveMicro(mContext, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String datas) {
                // Any answer other than "1", including null, hides the whole section; a failed
                // request leaves its visibility unchanged.
                if (datas != null && datas.equals("1")) {//有微课学期
                    ll_micro_lesson_container.setVisibility(View.VISIBLE);
                    initLesson();
                } else {
                    ll_micro_lesson_container.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
    }

    /**
     * 获取微课内容
     */
    private void initLesson() {
        ApiLesson.getTremList(mContext, new ApiBase.ResponseMoldel<ArrayList<TremListModel>>() {
            @Override
            public void onFailure(int code, String errorMsg) {
                mDialog.showMsgDialog(null, errorMsg);
            }

            @Override
            public void onSuccess(ArrayList<TremListModel> datas) {
                // The first term with the selected flag wins and the method returns at once. For
                // terms [A(0), B(1), C(0)] the lessons for B are loaded; for [A(0), C(0)] the loop
                // ends with isSeleted 0 and A, the first term, is used; for an empty list
                // getMicroInfo receives a null dictId.
                if (datas.size() > 0) {
                    for (TremListModel trem : datas) {
                        if (trem.getIfSeleted() == 1) {
                            isSeleted = 1;
                            getMicroInfo( String.valueOf(trem.getId()));
                            return;
                        }
                        else{
                            isSeleted =0;
                        }
                    }
                    if (isSeleted != 1) {
                        getMicroInfo(String.valueOf(datas.get(0).getId()));
                    }
                }
               else{
                    getMicroInfo(null);
                }
            }
        });
    }

    private void getMicroInfo(final String dictId){
        // State 3 is set before the request and replaced by 2 (failure or no lessons) or 0
        // (lessons shown) when the answer arrives.
        multi_state_view_lesson.setViewState(3);
        ApiLesson.pageListMicro(mContext, 0, 0, null, dictId,
                1, 3, new ApiBase.ResponseMoldel<LessonResultModel>() {
                    @Override
                    public void onSuccess(LessonResultModel datas) {
                        bindViewAboutLesson(datas);
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        multi_state_view_lesson.setViewState(2);
                    }
                });
    }
    /**
     * 绑定微课数据
     */
    private void bindViewAboutLesson(LessonResultModel datas) {
        // Each lesson becomes one LessonInHomeFragment carrying the lesson under "lesson_info",
        // and a new adapter replaces the old one on every bind.
        final List<LessonModel> lessonDatas = datas.getDatas();
        if (lessonDatas == null || lessonDatas.size() == 0) {
            multi_state_view_lesson.setViewState(2);
        } else {
            multi_state_view_lesson.setViewState(0);
            List<Fragment> fragments = new ArrayList<>();
            for (LessonModel lessonData : lessonDatas) {
                LessonInHomeFragment fragment = new LessonInHomeFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("lesson_info", lessonData);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
            LessonViewPagerAdapter pagerAdapter = new LessonViewPagerAdapter(getChildFragmentManager(), fragments);
            viewpager_lesson.setAdapter(pagerAdapter);

            // Dots are rebuilt from scratch on each bind, so their count always matches this
            // bind's pages. With 3 lessons: three 12x3dp dots, a 3dp right margin on the first two
            // and none on the last.
            pointListLesson = new ArrayList<>();
            ll_viewpager_lesson_point.removeAllViews();
            if (lessonDatas.size() > 1) {
                ll_viewpager_lesson_point.setVisibility(View.VISIBLE);
                for (int i = 0; i < lessonDatas.size(); i++) {
                    View view = new View(mContext);
                    ll_viewpager_lesson_point.addView(view);
                    // The view is added first so the LinearLayout gives it default
                    // LinearLayout.LayoutParams; the cast depends on that order.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.height = com.lorbera.framework.utils.DensityUtil.dip2px(mContext, 3);
                    layoutParams.width = com.lorbera.framework.utils.DensityUtil.dip2px(mContext, 12);
                    if (i < lessonDatas.size() - 1) {
                        layoutParams.setMargins(0, 0, com.lorbera.framework.utils.DensityUtil.dip2px(mContext, 3), 0);
                    }
                    view.setLayoutParams(layoutParams);
                    pointListLesson.add(view);
                }
                // Dot 0 is marked active to match the first page.
                updateLessonPointState(0);
            } else {
                ll_viewpager_lesson_point.setVisibility(View.GONE);
            }
        }

    }
    private void setAdapter(List<HomeworkModel> datas) {
        // With no homework only the empty view is shown; the adapter keeps its old list behind the
        // hidden RecyclerView.
        if (datas == null || datas.size() == 0) {
            setEmptyHomeworkVisibility(true);
            return;
        } else {
            setEmptyHomeworkVisibility(false);

            if (mAdapter != null) {
                mAdapter.setList(datas);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new HomeHomeworkRecordAdapter(mContext);
                mAdapter.setList(datas);
                mRecyclerviewHomework.setAdapter(mAdapter);
                mAdapter.setmOnItemClickListener(new HomeHomeworkRecordAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The item is looked up when the click happens, so after a refresh the
                        // position maps into the current list.
                        HomeworkModel bean = mAdapter.getItem(position);
                        jumpToWebView(bean);
                    }
                });
            }
        }
    }

    private void jumpToWebView(HomeworkModel bean) {
        // The class sent to the web page comes from the stored selected class, not from
        // currentClazz.
        ClazzModel clazzModel = UserPreferences.getSelectClass();
        HashMap<String, String> params = new HashMap<>();
        params.put("arrangeId", bean.getArrange_id());
        // Numeric fields are turned into strings with "" because the map holds only strings; these
        // keys are what the homework-correcting page receives.
        params.put("arrangeType", bean.getArrange_type() + "");
        params.put("arrangeTitle", bean.getArrange_title());
        params.put("submitMode", bean.getSubmit_mode() + "");
        params.put("subjectId", bean.getSubject_id());
        params.put("subjectName", bean.getSubject_name());
        params.put("clazzId", clazzModel.getClazzId());
        params.put("className", clazzModel.getClazzName());
        WebStart.startAppWeb(mContext, "homework-correcting-choose-stu", params);
    }

    private void setEmptyHomeworkVisibility(boolean isEmpty) {
        if (isEmpty) {
            ll_empty_homework.setVisibility(View.VISIBLE);
            mRecyclerviewHomework.setVisibility(View.GONE);
        } else {
            ll_empty_homework.setVisibility(View.GONE);
            mRecyclerviewHomework.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新微课小圆点
     */
    public void updateLessonPointState(int position) {
        // The dot at position gets the active drawable and all others the normal one; a position
        // outside the list leaves every dot normal.
        if (pointListLesson != null && pointListLesson.size() > 0) {
            for (int i = 0; i < pointListLesson.size(); i++) {
                if (i == position) {
                    pointListLesson.get(i).setBackgroundResource(R.drawable.bg_main_home_btn_pager_point_active);
                } else {
                    pointListLesson.get(i).setBackgroundResource(R.drawable.bg_main_home_btn_pager_point_normal);
                }
            }
        }
    }

    /**
     * 微课VIewPager适配器
     */
    private class LessonViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the fragments built in bindViewAboutLesson; getItem hands back the prebuilt
         * instance for each index instead of creating one.
         */
        private List<Fragment> fragmentList;

        public LessonViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
