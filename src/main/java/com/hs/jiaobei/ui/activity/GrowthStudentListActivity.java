/*
 * Lists the students of the currently selected class, filters them by name as the user types, and
 * opens GrowthRecordDetailActivity for a tapped student. loadData fetches the roster once into
 * listStudentAll and copies it into listStudentForSearch, the list the adapter shows. The
 * TextWatcher rebuilds listStudentForSearch from listStudentAll on every edit. Item clicks index
 * into listStudentForSearch, so a tapped position refers to the row currently displayed.
 */
package com.hs.jiaobei.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.ui.adapter.GrowthStudentAdapter;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.StudentModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生列表
 */
public class GrowthStudentListActivity extends BaseActivity {


    private EditText et_student_search;
    private ImageView iv_close_search;
    private RecyclerView mRecyclerview;
    private String selectClazzId;
    private GrowthStudentAdapter mAdapter;
    private List<StudentModel> listStudentAll;
    /**
     * The list behind the adapter; the same instance is cleared and refilled rather than replaced,
     * and each change is pushed again through setList.
     */
    private List<StudentModel> listStudentForSearch = new ArrayList<>();


    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.growth_student_list, true);
        // The class id is read from preferences once here and used by loadData.
        selectClazzId = UserPreferences.getSelectClassId();

        et_student_search = (EditText) $(R.id.et_student_search);
        et_student_search.addTextChangedListener(watcher);
        iv_close_search = (ImageView) $(R.id.iv_close_search);
        iv_close_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with an empty Editable, which restores
                // the full roster and hides this button.
                et_student_search.setText("");
            }
        });

        mRecyclerview = (RecyclerView) $(R.id.recyclerview);
        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(mLayoutManager);
        // Each row gets a 0.6 dp bottom gap, converted to pixels for the current screen density.
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, .6f)));
        mAdapter = new GrowthStudentAdapter(mContext);
        mRecyclerview.setAdapter(mAdapter);
        mAdapter.setmOnItemClickListener(new GrowthStudentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mContext, GrowthRecordDetailActivity.class);
                // The key "student" matches what GrowthRecordDetailActivity reads in
                // getBundleExtras; the StudentModel is passed as a Serializable extra.
                intent.putExtra("student", (Serializable) listStudentForSearch.get(position));
                startActivity(intent);
            }
        });
        loadData();
    }

    private void loadData() {
        mDialog.showLoadingDialog();
        ApiUser.listStudentInClazz(mContext, selectClazzId, new ApiBase.ResponseMoldel<List<StudentModel>>() {
            @Override
            public void onSuccess(List<StudentModel> studentModels) {
                mDialog.closeDialog();
                // An empty or null roster is reported as a service error, and listStudentAll stays
                // null, so any search then shows an empty list.
                if (studentModels == null || studentModels.size() == 0) {
                    mToast.showMessage(R.string.net_service_error);
                    return;
                }
                listStudentAll = studentModels;
                // addAll appends the whole roster to the search list, whatever text is already in
                // the search box.
                listStudentForSearch.addAll(listStudentAll);
                mAdapter.setList(listStudentForSearch);
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_growth_student_list;
    }


    //EditText输入监听
    TextWatcher watcher = new TextWatcher() {
        /**
         * 文字改变时
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("onTextChanged", s.toString());
        }

        /**
         * 文字改变之前
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("beforeTextChanged", s.toString());
        }

        /**
         * 文字改变后
         */
        @Override
        public void afterTextChanged(Editable s) {
            Log.i("afterTextChanged", s.toString());
            // Any non-empty text clears the search list and refills it only with matching names
            // from listStudentAll.
            if (s.length() > 0) {
                //清空搜索列表
                listStudentForSearch.clear();
                iv_close_search.setVisibility(View.VISIBLE);
                //模糊搜索人名
                if (listStudentAll != null) {
                    for (StudentModel studentModel : listStudentAll) {
                        // contains is a case-sensitive substring match, so typing one character
                        // keeps every name that contains it anywhere.
                        if (studentModel.getStudentName().contains(s)) {
                            listStudentForSearch.add(studentModel);
                        }
                    }
                }
            } else {
                // Empty text hides the clear button and shows the full roster again.
                iv_close_search.setVisibility(View.GONE);
                listStudentForSearch.clear();
                if (listStudentAll != null) {
                    listStudentForSearch.addAll(listStudentAll);
                }
            }
            mAdapter.setList(listStudentForSearch);
        }
    };


    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so every item, including the last, gets the gap below
            // it and none above.
            outRect.bottom = space;
        }
    }

}
