/*
 * Builds the first step of assigning a lesson to classes: choose a lesson, one or more classes of
 * the same grade, whether feedback is required, and a completion time. initRadioButton loads the
 * lessons and adds one radio button per lesson. Tapping a lesson loads its classes as checkboxes,
 * which the select-all toggle and each checkbox's listener keep in step through isAll. The radio
 * groups fill isSubmit and endDate. The Next handler collects the checked classes, validates every
 * choice and passes the values to SecondAssignActivity.
 */
package com.lorbera.micro.lesson.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.FlowLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.api.ApiLesson;
import com.lorbera.micro.lesson.model.ClassTaskModel;
import com.lorbera.micro.lesson.model.LessonTaskModel;
import com.lorbera.micro.lesson.ui.widget.LineWrapRadioGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class AssignTaskActivity extends BaseActivity {

    /**
     * Holds the lessons in server order; a lesson radio button's id is its index here.
     */
    private ArrayList<LessonTaskModel> lesson = null;
    /**
     * Holds the classes of the selected lesson; a checkbox's id is its index here, which the Next
     * handler relies on.
     */
    private ArrayList<ClassTaskModel> classtask = null;
    private ArrayList<String> lessonList;
    private ArrayList<String> classList;
    private ArrayList<String> gradeList;
    /**
     * Holds the distinct grade ids of the checked classes; more than one entry blocks Next.
     */
    private HashSet<String> hashSet;
    private LineWrapRadioGroup rg_lesson;
    private TextView check_all;
    /**
     * Mirrors the selected state of check_all; the checkbox listener and the toggle both update
     * it.
     */
    private boolean isAll;
    private LinearLayout ll_class_all;
    private FlowLayout ll_class;
    private LinearLayout ll_lesson;
    /**
     * Supplies the id for the next checkbox added; reset to 0 when a new class list replaces an
     * old one.
     */
    private int checkId;
    private int checkCount;
    private RadioGroup rg_feed;
    private RadioGroup rg_time;
    private RelativeLayout rl_select_time;
    private TextView tv_select_time;
    private TextView tv_next;

    private String lessonId;
    /**
     * Holds "0" for no feedback or "1" for feedback, as set by rg_feed.
     */
    private String isSubmit;
    /**
     * Holds the deadline formatted by dateToStrLong; it is always set through today's 23:59 or the
     * picker.
     */
    private String endDate;
    /**
     * Holds the checked class ids joined with commas, rebuilt on each Next tap.
     */
    private String classId;




    /**
     * Captured when the activity is created and used as the earliest time the picker allows.
     */
    Calendar startDate = Calendar.getInstance();
    Calendar endDatess = Calendar.getInstance();


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_assign_task;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        initTitleBar("布置预习内容",true);
        mTitleBarView.setDivingLineVisibility(View.GONE);
        // Runs after initView because the lists it allocates are read by the Next handler wired
        // there.
        initRadioButton();
    }

    private void initView() {
        rg_lesson = $(R.id.rg_lesson);
        check_all = $(R.id.check_all);
        ll_class = $(R.id.ll_class);
        ll_lesson = $(R.id.ll_lesson);
        rg_feed = $(R.id.rg_feed);
        rg_time = $(R.id.rg_time);
        //获取全部班级布局
        ll_class_all = $(R.id.ll_class_all);
        //选择时间布局
        rl_select_time = $(R.id.rl_select_time);
        //下一步按钮
        tv_next = $(R.id.tv_next);
        //点击选择截止时间
        tv_select_time = $(R.id.tv_select_time);
        //获取今天23:59时间
        getTodayZero();
        //全选
        check_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each setChecked call fires that checkbox's own listener, which recomputes isAll.
                // When checking all, isAll may flip to false partway through the loop and only
                // becomes true again at the last box.
                if (isAll) {
                    isAll = false;
                    check_all.setSelected(isAll);
                    for (int i = 0; i < ll_class.getChildCount(); i++) {
                        CheckBox childAt = (CheckBox) ll_class.getChildAt(i);
                        childAt.setChecked(false);
                    }
                } else {
                    isAll = true;
                    check_all.setSelected(isAll);
                    for (int i = 0; i < ll_class.getChildCount(); i++) {
                        CheckBox childAt = (CheckBox) ll_class.getChildAt(i);
                        childAt.setChecked(true);
                    }
                }
            }
        });


        //点击下一步事件
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清空上次选中的班级和年级
                if (classList != null && gradeList != null && hashSet != null) {
                    classList.clear();
                    gradeList.clear();
                    hashSet.clear();
                }
                for (int i = 0; i < ll_class.getChildCount(); i++) {
                    CheckBox childAt = (CheckBox) ll_class.getChildAt(i);
                    // The checkbox id equals the index into classtask, because addCheckbox assigns
                    // ids 0, 1, 2 in the order the classes arrive.
                    int id = childAt.getId();
                    if (childAt.isChecked()) {
                        classList.add(String.valueOf(classtask.get(id).getClazzId()));
                        gradeList.add(String.valueOf(classtask.get(id).getGradeId()));
                    }
                }
                //转化classId
                int size = classList.size();
                // For checked class ids 3 and 5, arr is {"3","5"} and classId becomes "3,5". With
                // none checked, classId is an empty string.
                String[] arr = classList.toArray(new String[size]);
                classId = arrToString(arr);
                //判断lessonId是否为空
                if (StringUtils.isStringEmpty(lessonId)) {
                    mToast.showMessage("请选择课程！");
                } else if (StringUtils.isStringEmpty(classId)) {
                    mToast.showMessage("请选择班级！");
                } else {
                    // Duplicate grades collapse in the set. For example, grades "7","7","8" give
                    // {7,8}, size 2, which is rejected, while "7","7" gives size 1 and passes.
                    hashSet.addAll(gradeList);
                    if (hashSet.size() > 1) {
                        mToast.showMessage("只能选择同年级布置！");
                    } else {
                        if (StringUtils.isStringEmpty(isSubmit)) {
                            mToast.showMessage("请选择是否需要反馈！");
                        }else if(StringUtils.isStringEmpty(endDate)){
                            mToast.showMessage("请选择完成时间！");
                        }else{
                            Log.d(TAG_LOG, "onClick: classid" + classId);
                            //页面跳转
                            Intent intent = new Intent(mContext, SecondAssignActivity.class);
                            intent.putExtra("classId",classId);
                            intent.putExtra("lessonId",lessonId);
                            intent.putExtra("isSubmit",isSubmit);
                            intent.putExtra("endDate",endDate);
                            intent.putExtra("type",0);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        //默认反馈选择否
        RadioButton rb_no = $(R.id.rb_no);
        //默认完成时间选择今日
        RadioButton rb_today = $(R.id.rb_today);
        //反馈选择功能
        rg_feed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_no) {
                    isSubmit = "0";
                }
                else if(i == R.id.rb_yes){
                    isSubmit = "1";
                }
            }
        });
        //完成时间选择功能
        rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_today) {
                    rl_select_time.setVisibility(View.GONE);
                    // Both today and custom reset endDate to 23:59 today. Custom also shows the
                    // picker row and displays that default until a time is picked.
                    endDate = dateToStrLong(getTodayZero());
                } else if(i == R.id.rb_custum){
                    //选择自定义时，出现自定义选择布局
                    rl_select_time.setVisibility(View.VISIBLE);
                    endDate = dateToStrLong(getTodayZero());
                    tv_select_time.setText(endDate);
                }
            }
        });

        //点击选择截止时间
        tv_select_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDate.getTime();
                // Calendar months are zero-based, so 11 is December. The upper bound is therefore
                // December 31 of next year, recomputed on each open.
                endDatess.set(Calendar.getInstance().get(Calendar.YEAR) + 1, 11, 31);
                TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // The picker shows year through minute and no seconds, so the formatted
                        // value matches the minute precision of dateToStrLong.
                        endDate = dateToStrLong(date);
                        tv_select_time.setText(endDate);
                    }
                })
                        .setType(new boolean[]{true, true, true, true, true, false})// 不显示秒
                        .setLabel("年", "月", "日", "时", "分", null)
                        .setRangDate(startDate,endDatess)
                        .build();
                pvTime.show();
            }
        });
        // These run after the listeners are registered, so the listeners fill in the defaults "0"
        // and today's 23:59. If they ran earlier, isSubmit and endDate would stay null and Next
        // would refuse to continue.
        rb_no.setChecked(true);
        rb_today.setChecked(true);
    }

     //默认完成时间返回今日23:59
    private Date getTodayZero(){
        // Only the hour and minute are overwritten; seconds and milliseconds keep the current
        // time's values, which the minute-precision format then drops.
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                23,
                59);
        Date date = calendar.getTime();
        return date;
    }

    //时间转换
    public static String dateToStrLong(java.util.Date dateDate) {
        // Formats as year-month-day hour:minute with two-digit month, day, hour and minute, using
        // the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = dateFormat.format(dateDate);
        return dateString;
    }
    //字符串数组转化为逗号分隔的字符串
    private String arrToString(String[] arr){
        // A comma is added only before the second and later items. {"a","b","c"} gives "a,b,c",
        // and an empty array gives "".
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<arr.length;i++){
            if(sb.length()>0){
                sb.append(",");
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }



    private void initRadioButton() {
        Log.d(TAG_LOG, "initRadioButton");
        lessonList = new ArrayList<>();
        classList = new ArrayList<>();
        gradeList = new ArrayList<>();
        hashSet = new HashSet<>();

        // The loading dialog is closed in both callbacks; the class-list request later does not
        // show one.
        mDialog.showLoadingDialog();
        ApiLesson.getlessonList(mContext, new ApiBase.ResponseMoldel<ArrayList<LessonTaskModel>>() {

            @Override
            public void onFailure(int i, String s) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, s);
            }

            @Override
            public void onSuccess(ArrayList<LessonTaskModel> lessonTaskModels) {
                mDialog.closeDialog();
                lesson = lessonTaskModels;
                // Names are added in the same order as lesson, so index i in lessonList, lesson
                // and the radio id all refer to the same lesson.
                for (LessonTaskModel b : lessonTaskModels) {
                    lessonList.add(b.getName());
                }
                addRadioView(rg_lesson);
            }
        });
    }

    private void addRadioView(RadioGroup radioGroup) {
        // Ids count up from 0 so the click handler can use a button's id as its index into lesson.
        int id = 0;
        for (String chars : lessonList) {
            RadioButton codeBtn = new RadioButton(mContext);
            setRaidBtnAttribute(codeBtn, chars, id);
            radioGroup.addView(codeBtn);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) codeBtn.getLayoutParams();
            params.setMargins(0, 0, DensityUtil.dip2px(this, 12), 0);
            codeBtn.setLayoutParams(params);
            id++;

        }
        // Selecting the first lesson by default and calling performClick runs its click listener,
        // which sets lessonId and loads that lesson's classes.
        if (radioGroup.getChildCount() > 0) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
            radioButton.setChecked(true);
            radioButton.performClick();
        }
    }

    private void setRaidBtnAttribute(final RadioButton codeBtn, String label, int id) {
        if (codeBtn == null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(R.drawable.bg_radio_selector);

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        codeBtn.setCompoundDrawables(drawable, null, null, null);
        codeBtn.setCompoundDrawablePadding(DensityUtil.dip2px(this, 3));
        // The default radio circle is removed and the selector drawable is drawn at the left as a
        // compound drawable instead.
        codeBtn.setButtonDrawable(null);
        codeBtn.setId(id);
        codeBtn.setText(label);
        codeBtn.setGravity(Gravity.CENTER);
        codeBtn.setOnClickListener(new View.OnClickListener() {//添加单选按钮点击事件
            @Override
            public void onClick(View v) {
                lessonId = String.valueOf(lesson.get(codeBtn.getId()).getId());
                // Old checkboxes are removed at once, before the new class list arrives.
                ll_class.removeAllViews();
                //显示全选布局
                ll_class_all.setVisibility(View.VISIBLE);
                addCheckBoxView(lesson.get(codeBtn.getId()).getId());
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dip2px(this, 25));
        codeBtn.setLayoutParams(params);
    }

    private void addCheckBoxView(final int lessonId) {
        ApiLesson.getClassList(mContext, lessonId, new ApiBase.ResponseMoldel<ArrayList<ClassTaskModel>>() {
            @Override
            public void onSuccess(ArrayList<ClassTaskModel> classTaskModels) {
                // Discards a response for a lesson that is no longer selected. If the user taps
                // lesson A and then B, A's late reply finds lessonId set to B's id and is ignored.
                if (!String.valueOf(lessonId).equals(AssignTaskActivity.this.lessonId)) {
                    return;
                }
                isAll = false;
                check_all.setSelected(isAll);
                // On a reload, checkId restarts at 0 so the new checkboxes' ids again index from
                // the start of the new list.
                if (classtask != null) {
                    classtask.clear();
                    ll_class.removeAllViews();
                    checkId = 0;
                }
                classtask = classTaskModels;
                for (ClassTaskModel c : classTaskModels) {
                    addCheckbox(c.getClazzName());
                }
            }

            @Override
            public void onFailure(int i, String s) {
                mDialog.showMsgDialog(null, s);
            }
        });
    }

    private void addCheckbox(String s) {
        CheckBox checkBox = new CheckBox(mContext);
        checkBox.setText(s);
        checkBox.setTextColor(Color.BLACK);
        checkBox.setTextSize(14);
        checkBox.setId(checkId);
        // The vertical padding is 7 raw pixels, while the right padding is converted from 12 dp.
        checkBox.setPadding(0, 7, DensityUtil.dip2px(mContext, 12), 7);
        checkBox.setButtonDrawable(null);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_radio_selector);

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        checkBox.setCompoundDrawables(drawable, null, null, null);
        checkBox.setCompoundDrawablePadding(DensityUtil.dip2px(this, 3));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The loop adds 1 for each checked box and subtracts 1 for each unchecked one, so
                // the total equals the child count only when all are checked. With 3 boxes all
                // checked it is 3 == 3; with 2 of 3 checked it is 2 - 1 = 1.
                if (b) {
                    checkCount = 0;
                    for (int i = 0; i < ll_class.getChildCount(); i++) {
                        CheckBox childAt = (CheckBox) ll_class.getChildAt(i);
                        if (childAt.isChecked()) {
                            checkCount++;
                        } else {
                            checkCount--;
                        }
                    }
                    if (checkCount == ll_class.getChildCount()) {
                        check_all.setSelected(true);
                        isAll = true;
                    } else {
                        check_all.setSelected(false);
                        isAll = false;
                    }
                } else {
                    // Unchecking any box clears select-all without a count.
                    isAll = false;
                    check_all.setSelected(isAll);
                }
            }
        });
        // The id is assigned before the increment, so the boxes get ids 0..n-1 in the order they
        // are added, matching classtask.
        checkId++;
        ll_class.addView(checkBox);
    }
}
