/*
 * Shows one student's recent temperature, height and weight readings as three line charts. The
 * student comes in as a serializable extra read in getBundleExtras; initViewsAndEvents then binds
 * the views and calls loadData, or hands off to the framework's tokenOut listener if no student
 * arrived. loadData fetches the record set once. It then either switches to the empty-state
 * container or passes each of the three lists to its own draw method. Each draw method drops
 * readings that fail a GrowthUtil range check, turns record times into month-day labels and gives
 * parallel label and value lists to LineChartUtil.
 */
package com.hs.jiaobei.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.api.ApiGrowth;
import com.hs.jiaobei.model.GrowthRecordModel;
import com.hs.jiaobei.model.GrowthRecordResultModel;
import com.hs.jiaobei.model.LineChartScopeModel;
import com.hs.jiaobei.ui.widgets.LineChartView;
import com.hs.jiaobei.utils.GrowthUtil;
import com.hs.jiaobei.utils.LineChartUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.user.model.StudentModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 生理指标详情页面
 */
public class GrowthRecordDetailActivity extends BaseActivity {

    private LineChartView linechart_heat;
    private LineChartView linechart_height;
    private LineChartView linechart_weight;
    private StudentModel student;
    private ScrollView sv_content;
    private LinearLayout ll_empty_container;
    private SimpleDateFormat simpleDateFormat;

    /**
     * Upper and lower normal temperature bounds; drawLineTemperature adds each as a scope line in
     * the heat scope colour on the temperature chart.
     */
    private final float ANIMAL_HEAT_MAX_NORMAL = 37.2f;
    private final float ANIMAL_HEAT_MIN_NORMAL = 35.9f;


    @Override
    protected void getBundleExtras(Bundle extras) {
        // The cast expects a StudentModel under the key "student", which GrowthStudentListActivity
        // puts there; if the extra is absent, student stays null and initViewsAndEvents stops
        // early.
        student = (StudentModel) extras.getSerializable("student");
    }

    @Override
    protected void initViewsAndEvents() {

        // Checked before any view is bound, so on this path sv_content, ll_empty_container and the
        // charts stay null and loadData is never called.
        if (student == null) {
            CrashReportUtil.postCatchedException("student == null");
            FrameworkLibManager.getLibListener().tokenOut(mContext, null);
            return;
        }

        initTitleBar(R.string.growth_record, true);

        // The "MM-dd" pattern turns each record time into a label such as 03-07; the year is
        // dropped, so readings a year apart get the same label.
        simpleDateFormat = new SimpleDateFormat("MM-dd");

        TextView tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        tv_student_name.setText(student.getStudentName());

        sv_content = (ScrollView) findViewById(R.id.sv_content);
        ll_empty_container = (LinearLayout) findViewById(R.id.ll_empty_container);


        //体温
        linechart_heat = (LineChartView) findViewById(R.id.linechart_heat);
        //身高
        linechart_height = (LineChartView) findViewById(R.id.linechart_height);
        //体重
        linechart_weight = (LineChartView) findViewById(R.id.linechart_weight);
        loadData();
    }

    private void loadData() {
        // The loading dialog is closed first thing in both onSuccess and onFailure.
        mDialog.showLoadingDialog();
        ApiGrowth.getStudentAverageRecordFive(mContext, student.getStudentId(), new ApiBase.ResponseMoldel<GrowthRecordResultModel>() {
            @Override
            public void onSuccess(GrowthRecordResultModel recordResultModel) {
                mDialog.closeDialog();
                // A null result counts as a service error and shows the empty state with a toast;
                // a non-null result whose three lists are all null or empty shows the empty state
                // without one.
                if (recordResultModel == null) {
                    mToast.showMessage(R.string.net_service_error);
                    showEmptyView(true);
                    return;
                }
                if (dataEmpty(recordResultModel)) {
                    showEmptyView(true);
                } else {
                    // The content is shown as soon as any one list has data; a chart whose list is
                    // empty, or whose every reading is filtered out, stays undrawn inside the
                    // visible scroll view.
                    showEmptyView(false);
                    drawLineTemperature(recordResultModel.getTemperatureList());
                    drawLineHeigh(recordResultModel.getHeightList());
                    drawLineWeight(recordResultModel.getWeightList());
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                // On failure only the server message is shown; the visibility of the content and
                // the empty container is left as the layout set it.
                mDialog.showMsgDialog(null, msg);
            }
        });
    }


    /**
     * 检查请求回来的结果，若体温、身高、体重都为空，则算为是空值
     */
    private boolean dataEmpty(GrowthRecordResultModel recordResultModel){
        List<GrowthRecordModel> temperaturList = recordResultModel.getTemperatureList();
        List<GrowthRecordModel> heightList = recordResultModel.getHeightList();
        List<GrowthRecordModel> weightList = recordResultModel.getWeightList();
        // True only when all three lists are null or empty; for example, empty temperature and
        // height lists with one weight record give false, so the charts are drawn.
        return isListEmpty(temperaturList) && isListEmpty(heightList) && isListEmpty(weightList);
    }
    private boolean isListEmpty(List list){
        return list == null || list.size() == 0;
    }

    /**
     *  无数据时，显示没有数据
     * @param isNoData true：显示没有数据，false：正常显示
     */
    private void showEmptyView(boolean isNoData){
        if (isNoData){
            sv_content.setVisibility(View.GONE);
            ll_empty_container.setVisibility(View.VISIBLE);
        }else {
            sv_content.setVisibility(View.VISIBLE);
            ll_empty_container.setVisibility(View.GONE);
        }
    }


    /**
     * 体温
     */
    private void drawLineTemperature(List<GrowthRecordModel> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        ArrayList<GrowthRecordModel> filterList = new ArrayList<>();
        for (GrowthRecordModel data : dataList) {
            // Filtering happens before labels are built, so dateList and paramList stay aligned
            // index by index with the kept readings, in the order the server sent them.
            if (GrowthUtil.isNormalTemperature(data.getArgumentValue())) {
                filterList.add(data);
            }
        }
        if (filterList.size() == 0) {
            return;
        }
        List<String> dateList = new ArrayList<>();
        List<Float> paramList = new ArrayList<>();
        for (GrowthRecordModel data : filterList) {
            Long recordTime = data.getRecordTime();
            // SimpleDateFormat.format(Object) accepts a Number and treats it as epoch
            // milliseconds, so the boxed Long can be passed directly.
            String date = simpleDateFormat.format(recordTime);
            dateList.add(date);
            paramList.add(data.getArgumentValue());
        }
        List<LineChartScopeModel> scopeList = new ArrayList<>();
        // Both scope lines share one colour, and readings are drawn in the heat colour with a
        // separate beyond-scope colour passed alongside.
        scopeList.add(new LineChartScopeModel(ANIMAL_HEAT_MAX_NORMAL, getResources().getColor(R.color.growth_line_chart_heat_scope)));
        scopeList.add(new LineChartScopeModel(ANIMAL_HEAT_MIN_NORMAL, getResources().getColor(R.color.growth_line_chart_heat_scope)));
        int targetLineColor = getResources().getColor(R.color.growth_line_chart_heat);
        int beyondColor = getResources().getColor(R.color.growth_line_chart_heat_beyond_scope);
        LineChartUtil.drawLine(linechart_heat, dateList, paramList, scopeList, targetLineColor, beyondColor, 1.0f, true);
    }

    /**
     * 身高
     */
    private void drawLineHeigh(List<GrowthRecordModel> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        ArrayList<GrowthRecordModel> filterList = new ArrayList<>();
        for (GrowthRecordModel model : dataList) {
            Float argumentValue = model.getArgumentValue();
            Float averageNum = model.getAverageNum();
            // A record is kept only when both the student's value and the average pass
            // isNormalHeight, so the value line, the average line and the labels always have the
            // same number of points.
            if (GrowthUtil.isNormalHeight(argumentValue) && GrowthUtil.isNormalHeight(averageNum)) {
                filterList.add(model);
            }
        }
        if (filterList.size() == 0) {
            return;
        }
        List<String> dateList = new ArrayList<>();
        List<Float> paramList = new ArrayList<>();
        List<Float> averageList = new ArrayList<>();
        for (GrowthRecordModel data : filterList) {
            Long recordTime = data.getRecordTime();
            String date = simpleDateFormat.format(recordTime);
            dateList.add(date);
            paramList.add(data.getArgumentValue());
            averageList.add(data.getAverageNum());
        }
        int targetLineColor = getResources().getColor(R.color.growth_line_chart_height);
        int averageLineColor = getResources().getColor(R.color.global_color);
        // Three parallel lists go to drawLineHasAverage: labels, the student's heights and the
        // averages, drawn in the height colour and global_color.
        LineChartUtil.drawLineHasAverage(linechart_height, dateList, paramList, averageList, targetLineColor, averageLineColor, 10.0f, true);
    }


    /**
     * 体重
     */
    private void drawLineWeight(List<GrowthRecordModel> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        ArrayList<GrowthRecordModel> filterList = new ArrayList<>();
        for (GrowthRecordModel model : dataList) {
            Float argumentValue = model.getArgumentValue();
            Float averageNum = model.getAverageNum();
            // The same paired check as for height, using isNormalWeight, keeps the weight and
            // average lists the same length as the labels.
            if (GrowthUtil.isNormalWeight(argumentValue) && GrowthUtil.isNormalWeight(averageNum)) {
                filterList.add(model);
            }
        }
        if (filterList.size() == 0) {
            return;
        }
        List<String> dateList = new ArrayList<>();
        List<Float> paramList = new ArrayList<>();
        List<Float> averageList = new ArrayList<>();
        for (GrowthRecordModel data : filterList) {
            Long recordTime = data.getRecordTime();
            String date = simpleDateFormat.format(recordTime);
            dateList.add(date);
            paramList.add(data.getArgumentValue());
            averageList.add(data.getAverageNum());
        }
        int targetLineColor = getResources().getColor(R.color.growth_line_chart_weight);
        int averageLineColor = getResources().getColor(R.color.global_color);
        // The average line uses global_color, the same colour as on the height chart.
        LineChartUtil.drawLineHasAverage(linechart_weight, dateList, paramList, averageList, targetLineColor, averageLineColor, 10.0f, true);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_growth_record_detial;
    }


}
