/*
 * Lists the students available for one class and team, lets the user tick or untick each row, and
 * returns the ticked students' ids as a comma-separated string. getBundleExtras reads the class
 * and team ids, then initViewsAndEvents builds the vertical student list and the horizontal
 * selected strip and starts the load. The server reply seeds selectArray with every student it
 * already flags with ifCheck 1. After that, each row tap changes both the model's flag and
 * selectArray, and updateBottomView redraws the strip and count. The confirm button joins the ids
 * and finishes.
 */
package com.lorbera.schoollife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.api.ApiClean;
import com.lorbera.schoollife.model.AvailableStudentModel;
import com.lorbera.schoollife.ui.adapter.SelectStudentBottomAdapter;
import com.lorbera.schoollife.utils.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 选择班级成员
 */
public class StudentListActivity extends BaseActivity implements View.OnClickListener {

    private int mClazzId;
    private int mTeamId;
    private RecyclerView ry_student;
    private MyAdapter mMyAdapter;
    private LinearLayout ll_bottom;
    private RecyclerView ry_bottom_select;
    private Button btn_confirm;
    /**
     * Holds the students chosen so far. The row click handlers, the bottom strip adapter and
     * getStudentIds all share this one list, and its order is the order the ids are returned in.
     */
    List<AvailableStudentModel> selectArray = new ArrayList<>();
    private SelectStudentBottomAdapter selectAdapter;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Both extras must be present as integers; a missing key yields null, and the cast to int
        // then fails while unboxing.
        mClazzId = (int) extras.get("clazzId");
        mTeamId = (int) extras.get("teamId");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_student_list;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("添加成员", true);
        ll_bottom = $(R.id.ll_bottom);
        ry_bottom_select = $(R.id.ry_bottom_select);
        btn_confirm = $(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ry_bottom_select.setLayoutManager(linearLayoutManager);
        selectAdapter = new SelectStudentBottomAdapter(mContext);
        ry_bottom_select.setAdapter(selectAdapter);

        ry_student = findViewById(R.id.ry_student);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Adds 1dp of spacing between rows; see SpacesItemDecoration for how the first row is
        // handled.
        ry_student.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 1)));
        ry_student.setLayoutManager(manager);
        ry_student.setHasFixedSize(true);
        mMyAdapter = new MyAdapter();
        ry_student.setAdapter(mMyAdapter);
        // Loading starts only after both adapters and the bottom views exist, because the success
        // callback uses all of them.
        initData();
    }

    private void initData() {
        ApiClean.getAvailableStudents(mContext, mClazzId, mTeamId, new ApiBase.ResponseMoldel<List<AvailableStudentModel>>() {
            @Override
            public void onSuccess(List<AvailableStudentModel> data) {
                // An empty reply changes nothing, so the list and the current selection stay as
                // they were.
                if (!ArrayUtil.isEmpty(data)) {
                    // The selection is cleared before it is rebuilt, so a repeated load does not
                    // duplicate entries. For example, ifCheck flags [1,0,1] preselect the first
                    // and third students.
                    selectArray.clear();

                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getIfCheck() == 1)
                            selectArray.add(data.get(i));

                    }
                    updateBottomView();
                    // The adapter and selectArray refer to the same model objects, so a later
                    // toggle edits one shared model.
                    mMyAdapter.setList(data);
                    mMyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            selectFinish();
        }
    }

    private void selectFinish() {
        String studentIds = getStudentIds(selectArray);
        // A result is set only when at least one student is chosen. Otherwise the activity
        // finishes with its default result, RESULT_CANCELED, unless a result was set earlier.
        if (!TextUtils.isEmpty(studentIds)) {
            Intent data = new Intent();
            data.putExtra("studentIds", studentIds);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    /**
     * Runs after every selection change. It hides the strip when nothing is chosen and shows the
     * count on the button; three chosen students read "确定(3)".
     */
    public void updateBottomView() {
        if (selectArray.size() > 0) {
            ll_bottom.setVisibility(View.VISIBLE);
        } else {
            ll_bottom.setVisibility(View.GONE);
        }
        btn_confirm.setText("确定" + "(" + (selectArray.size()) + ")");
        // The strip receives the selectArray instance itself, not a copy.
        selectAdapter.setList(selectArray);
        selectAdapter.notifyDataSetChanged();
    }

    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        List<AvailableStudentModel> list = new ArrayList<>();

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
         */
        public void setList(List<AvailableStudentModel> list) {
            this.list = list;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View view = layoutInflater.inflate(R.layout.item_student, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            AvailableStudentModel availableStudentModel = list.get(position);
            holder.name.setText(availableStudentModel.getName());
            ImageLoaderHelper.displayImage(availableStudentModel.getImage(), holder.avatar, R.drawable.ease_default_avatar);
            if (availableStudentModel.getIfCheck() == 1)
                holder.select.setImageResource(R.drawable.em_dx_checkbox_on);
            else {
                holder.select.setImageResource(R.drawable.em_dx_checkbox_off);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model flag and selectArray are changed together so the checkbox icon and
                    // the bottom strip stay in step.
                    if (availableStudentModel.getIfCheck() == 1) {
                        selectArray.remove(availableStudentModel);
                        availableStudentModel.setIfCheck(0);
                    } else {
                        selectArray.add(availableStudentModel);
                        availableStudentModel.setIfCheck(1);
                    }
                    updateBottomView();
                    // Redraws only this row, so the checkbox icon picks up the new flag.
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView avatar;
        ImageView select;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            avatar = itemView.findViewById(R.id.avatar);
            select = itemView.findViewById(R.id.select);
        }
    }

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row gets space below it and only the first row also gets space above, so each
            // gap between rows is one space wide rather than two.
            outRect.bottom = space;
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    /**
     * Builds the ids with a trailing comma and then drops that comma, so ids 4 and 7 give "4,7".
     * An empty list returns null, which selectFinish treats as no selection.
     */
    private String getStudentIds(List<AvailableStudentModel> list) {
        StringBuffer sb = new StringBuffer();
        for (AvailableStudentModel availableStudentModel : list) {
            sb.append(availableStudentModel.getId()).append(",");
        }
        if (sb.length() == 0) {
            return null;
        } else {
            //去除最后的分隔符
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }
}
