/*
 * Lets the user pick a class and subject before recording. It first asks the server whether the
 * box is already recording and, if so, goes straight to the recording screen. initViewsAndEvents
 * wires the title bar, pickers and MultiStateView, then calls initData, which moves the view
 * between loading, error and content through two chained requests. selectClass and selectSubject
 * keep the chosen models and their labels in step, and the picker listeners feed back into them.
 * toConfirm checks the selection and the server status again before handing off to
 * BaseRecordActivity and finishing.
 */
package com.lorbera.micro.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.CustomPickerItem;
import com.lorbera.framework.ui.widgets.CustomPickers;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.micro.api.ApiRecord;
import com.lorbera.micro.model.RecordClassModel;
import com.lorbera.micro.model.RecordStatusModel;
import com.lorbera.micro.model.RecordSubjectModel;
import com.lorbera.micro.record.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：课程录制前选择页面
 */
public class RecordReadyActivity extends BaseActivity {
    private String       TAG = "RecordReadyActivity_";
    CustomPickers        classPicker;
    CustomPickers        subjectPicker;
    MultiStateView       multiStateView;

    TextView             tvClassName;
    TextView             tvSubjectName;

    /**
     * Current selection. selectSubject is only ever set from selectClass's subject list, either
     * when selectClass takes its first entry or through the subject picker, so changing class also
     * resets the subject.
     */
    RecordClassModel     selectClass;
    RecordSubjectModel selectSubject;
    /**
     * Filled by listUserClazz in initData. The class picker builds its items from it, and its
     * listener searches it by id.
     */
    List<RecordClassModel> classList;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_record_ready;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("课程录制", true);

        // Opens FileSelectActivity on top of this page without finishing it.
        mTitleBarView.setRightText("文件列表", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecordReadyActivity.this, FileSelectActivity.class);
                startActivity(intent);
            }
        });

        // The title bar and its divider are made transparent and the title white, and the back
        // icon is swapped to match.
        mTitleBarView.setBackgroundColor(Color.TRANSPARENT);
        mTitleBarView.mDivingLine.setBackgroundColor(Color.TRANSPARENT);
        mTitleBarView.getTxtTitle().setTextColor(Color.WHITE);

        mTitleBarView.setBackImageView(R.drawable.titlebar_left);

        classPicker = findViewById(R.id.classPicker);
        subjectPicker = findViewById(R.id.subjectPicker);

        multiStateView = findViewById(R.id.multiStateView);
        tvClassName = findViewById(R.id.tvClassName);
        tvSubjectName = findViewById(R.id.tvSubjectName);

        findViewById(R.id.rlClass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSelectClass();
            }
        });
        findViewById(R.id.rlSubject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSelectSubject();
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toConfirm();
            }
        });

        // view states: 0 content, 1 error, 3 loading
        multiStateView.setViewForState(R.layout.layout_view_loading, 3);
        multiStateView.setViewForState(R.layout.layout_view_error, 1);
        // The retry button in the error view reruns the whole initData sequence, status check
        // included, so a recording found on retry still redirects to the recording page.
        multiStateView.getView(1).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        initData();
    }

    private void initData(){
        // Loading is shown before the first request, and every path that follows ends in the
        // content state, the error state or finishing the activity.
        changeMultiStateLoading();
        ApiRecord.checkMaterialStatus(mContext, new ApiBase.ResponseMoldel<RecordStatusModel>() {
            @Override
            public void onFailure(int status, String msg) {
                changeMultiStateError(msg);
            }

            @Override
            public void onSuccess(RecordStatusModel data) {
                // Status 0 or 1 resumes the existing session using the server's values. The class
                // list is fetched only when the status is neither.
                if (data.getStatus() == 1 || data.getStatus() == 0) { //盒子正在处于录制中，直接跳转到上次录制页面
                    // A resumable session is still refused with an error when pushflowStatus is
                    // not 1.
                    if (data.getPushflowStatus() == 1) {//，摄像头连接成功
                        BaseRecordActivity.startActivity(mContext, data.getStatus(), data.getKey(), data.getPlay_url(),
                                data.getClazzId(), data.getClazzName(), data.getSubjectId(), data.getSerialNumber(), data.getTime(), data.getEndTime());
                        finish();
                    }else {
                        changeMultiStateError("摄像头连接失败");
                    }

                }else{
                    ApiRecord.listUserClazz(mContext, new ApiBase.ResponseMoldel<List<RecordClassModel>>() {
                        @Override
                        public void onFailure(int status, String msg) {
                            changeMultiStateError(msg);
                        }

                        @Override
                        public void onSuccess(List<RecordClassModel> data) {
                            classList = data;

                            // A null or empty list is treated as an error, so the content state
                            // never shows without a selected class.
                            if( classList == null || classList.size() == 0 ){
                                changeMultiStateError("没有相关的班级");
                                return;
                            }

                            // Selecting the first class also selects its first subject through
                            // selectClass, so confirm can be pressed without opening either
                            // picker.
                            selectClass(classList.get(0));

                            changeMultiStateContent();
                        }
                    });
                }
            }
        });
    }

    private void selectClass(RecordClassModel model){
        selectClass = model;
        // The label is updated together with the field, so the screen always shows the model held
        // in selectClass.
        tvClassName.setText(selectClass.getClazzName());

        // If the class has no subjects, the subject selection is cleared.
        if (selectClass.getSubjectVOList() != null && selectClass.getSubjectVOList().size() > 0) {
            selectSubject(selectClass.getSubjectVOList().get(0));
        } else {
            selectSubject = null;
            tvSubjectName.setText("");
        }
    }

    private void selectSubject(RecordSubjectModel model){
        selectSubject = model;
        tvSubjectName.setText(selectSubject.getSubjectName());
    }

    private void changeMultiStateContent(){
        multiStateView.setViewState(0);
    }

    private void changeMultiStateLoading(){
        multiStateView.setViewState(3);
    }

    /**
     * The message is written into the errorMsg view of the error layout registered in
     * initViewsAndEvents, after switching to that state.
     */
    private void changeMultiStateError(String msg){
        multiStateView.setViewState(1);
        ((TextView)multiStateView.getView(1).findViewById(R.id.errorMsg)).setText(msg);
    }

    protected void toSelectClass(){
        List<CustomPickerItem> itemList = new ArrayList<>();
        for(RecordClassModel classModel : classList){
            itemList.add(new CustomPickerItem(classModel.getClazzId(), classModel.getClazzName()));
        }

        CustomPickerItem selectedItem = null;
        // The current class is passed to the picker as its initial selection, or null when nothing
        // has been chosen yet.
        if( selectClass != null ){
            selectedItem = new CustomPickerItem(selectClass.getClazzId(), selectClass.getClazzName());
        }

        classPicker.setData(itemList, selectedItem);
        classPicker.setOnSelectItemListener(new CustomPickers.OnSelectItemListener() {
            @Override
            public void OnSelect(int pos, CustomPickerItem item) {
                // Maps the picked item back to its model by comparing clazzId with item.id and
                // stops at the first match. If nothing matches, the selection stays unchanged.
                for(RecordClassModel model: classList){
                    if(model.getClazzId().equals(item.id)){
                        selectClass(model);
                        break;
                    }
                }
            }
        });
    }

    protected void toSelectSubject(){
        List<CustomPickerItem> itemList = new ArrayList<>();
        // A null subject list leaves the picker untouched, while an empty list still reaches
        // setData with no items.
        if (selectClass.getSubjectVOList() == null) {
            return;
        }
        for(RecordSubjectModel subjectModel: selectClass.getSubjectVOList()){
            itemList.add(new CustomPickerItem(subjectModel.getSubjectId(), subjectModel.getSubjectName()));
        }

        CustomPickerItem selectedItem = null;
        if( selectSubject != null ){
            selectedItem = new CustomPickerItem(selectSubject.getSubjectId(), selectSubject.getSubjectName());
        }

        subjectPicker.setData(itemList, selectedItem);
        subjectPicker.setOnSelectItemListener(new CustomPickers.OnSelectItemListener() {
            @Override
            public void OnSelect(int pos, CustomPickerItem item) {
                // The same id lookup as for classes, run against the subject list of the class
                // selected when the item is picked.
                for(RecordSubjectModel model: selectClass.getSubjectVOList()){
                    if(model.getSubjectId().equals(item.id)){
                        selectSubject(model);
                        break;
                    }
                }
            }
        });
    }

    protected void toConfirm(){
        // The loading dialog is shown before validation. Each failed check then shows a message
        // dialog and returns without sending a request.
        mDialog.showLoadingDialog();

        if( selectClass == null ){
            mDialog.showMsgDialog(null, "请选择班级");
            return;
        }

        if( selectSubject == null ){
            mDialog.showMsgDialog(null, "请选择科目");
            return;
        }

        // Here the camera check uses pushflowStatus on the chosen class, whereas initData checks
        // the value in the server status.
        if (selectClass.getPushflowStatus() != 1) {
            mDialog.showMsgDialog(null, "摄像头连接失败");
            return;
        }

        // Querying the status again means a session that began after initData is resumed instead
        // of a new one being started.
        ApiRecord.checkMaterialStatus(mContext, new ApiBase.ResponseMoldel<RecordStatusModel>() {
            @Override
            public void onFailure(int status, String msg) {
                mDialog.showMsgDialog(null, msg);
            }

            @Override
            public void onSuccess(RecordStatusModel data) {
                if (data.getStatus() == 1 || data.getStatus() == 0) { //盒子正在处于录制中
                    // The jump is deferred to the Runnable given to the message dialog, unlike in
                    // initData, which jumps at once.
                    mDialog.showMsgDialog(null, "已经在录制中，将跳到上次录制页面", new Runnable() {
                        @Override
                        public void run() {
                            BaseRecordActivity.startActivity(mContext, data.getStatus(), data.getKey(), data.getPlay_url(),
                                    data.getClazzId(), data.getClazzName(), data.getSubjectId(), data.getSerialNumber(), data.getTime(), data.getEndTime());
                            finish();
                        }
                    });
                } else {
                    // New session: status 2 and time 0 are passed. The key and end time come from
                    // the server response, while the play URL, class, serial number and subject
                    // come from the local selection.
                    BaseRecordActivity.startActivity(mContext, 2, data.getKey(), selectClass.getPlay_url(),
                            selectClass.getClazzId(), selectClass.getClazzName(), selectSubject.getSubjectId(), selectClass.getSerialNumber(), 0, data.getEndTime());
                    finish();
                }
            }
        });
    }
}
