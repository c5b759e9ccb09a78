/*
 * Lists requests for students to join a class and lets the user refuse or agree to each one,
 * either one at a time or through a batch-selection mode. Each model carries two integers.
 * getState drives the buttons: 1 and 2 mark a decided request, and any other value is treated as
 * pending. getCheckState marks selection in batch mode: 1 is selected, 0 is not. The owner toggles
 * batch mode with changeCheck, bulk-edits selection with selectAll and cancelAll, writes outcomes
 * back with changeState, and gets every user action through the onItemClick callbacks.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.model.CheckClassModel;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.DensityUtil;

import java.util.ArrayList;

public class ClassCheckAdapter extends BaseAdapter<CheckClassModel, ClassCheckAdapter.CheckHolder> {


    /**
     * While this is true, pending rows hide their refuse and agree buttons and show a selection
     * toggle. Decided rows keep their buttons.
     */
    private boolean isCheck = false;
    private LayoutInflater inflater;
    private onItemClick onItemClick;

    public ClassCheckAdapter(Context context, onItemClick onItemClick) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.onItemClick = onItemClick;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Every row's layout depends on the flag, so the whole list is rebound after switching.
     */
    public void changeCheck(boolean check) {
        isCheck = check;
        dataSetChange();
    }

    /**
     * Only pending rows become selected. Decided rows (state 1 or 2) are forced to 0, so a later
     * batch action never picks them up.
     */
    public void selectAll() {
        for (int i = 0; i < getList().size(); i++) {
            CheckClassModel checkClassModel = getList().get(i);
            if (checkClassModel.getState() == 1 || checkClassModel.getState() == 2) {
                checkClassModel.setCheckState(0);
            } else {
                checkClassModel.setCheckState(1);
            }
        }
        dataSetChange();
    }


    /**
     * Unlike selectAll, this resets checkState on every row regardless of its state.
     */
    public void cancelAll() {
        for (int i = 0; i < getList().size(); i++) {
            CheckClassModel checkClassModel = getList().get(i);
            checkClassModel.setCheckState(0);
        }
        dataSetChange();
    }

    /**
     * Sets the given state on each row whose id appears in list. Rows that are not listed keep
     * their state, and duplicate ids just set the same value again.
     */
    public void changeState(int state, ArrayList<String> list) {
        for (int j = 0; j < getList().size(); j++) {
            CheckClassModel checkClassModel = getList().get(j);
            for (int i = 0; i < list.size(); i++) {
                // The model id is turned into a string by concatenation, so the entries in list
                // must be the id's decimal text. For example, id 42 matches "42".
                if (list.get(i).equals(checkClassModel.getId() + "")) {
                    checkClassModel.setState(state);
                }
            }
        }
        dataSetChange();
    }


    /**
     * Decided rows are ignored, and the method returns false at the first pending row that is
     * unchecked. For example, states [1, 0, 0] with checkStates [0, 1, 1] give true, while states
     * [0, 0] with checkStates [1, 0] give false. An empty list, or one with only decided rows,
     * gives true.
     */
    public boolean isSelectedAll() {
        boolean isSelectAll = false;
        for (int i = 0; i < getList().size(); i++) {
            CheckClassModel checkClassModel = getList().get(i);
            if (checkClassModel.getState() == 1 || checkClassModel.getState() == 2) {
                continue;
            } else if (getList().get(i).getCheckState() == 0) {
                return isSelectAll;
            }
        }
        isSelectAll = true;
        return isSelectAll;
    }

    @Override
    public CheckHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.item_check_class, parent, false);
        CheckHolder holder = new CheckHolder(layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(CheckHolder holder, int position) {
        CheckClassModel classModel = getList().get(position);
        holder.tv_student_name.setText("学生：" + classModel.getStudentName() + "申请加入" + classModel.getNewClazz());
        holder.tv_last_student_name.setText("原班级信息：" + classModel.getOldClazz());
        holder.tv_proposer.setText("申请人：" + classModel.getParentName());
        holder.tv_time.setText(classModel.getTime());
        // State 1 labels the agree button "已同意" and greys out refuse. State 2 labels refuse "已拒绝"
        // and greys out agree. Any other state shows both buttons active.
        if (classModel.getState() == 1) {
            holder.tv_refuse.setBackgroundResource(R.drawable.bg_sure_false);
            holder.tv_agreement.setBackgroundResource(R.drawable.bg_sure_true);
            holder.tv_refuse.setTextColor(Color.parseColor("#999999"));
            holder.tv_agreement.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tv_refuse.setText("拒绝");
            holder.tv_agreement.setText("已同意");
        } else if (classModel.getState() == 2) {
            holder.tv_refuse.setBackgroundResource(R.drawable.bg_no_false);
            holder.tv_agreement.setBackgroundResource(R.drawable.bg_sure_false);
            holder.tv_refuse.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tv_agreement.setTextColor(Color.parseColor("#999999"));
            holder.tv_refuse.setText("已拒绝");
            holder.tv_agreement.setText("同意");
        } else {
            holder.tv_refuse.setBackgroundResource(R.drawable.bg_no_true);
            holder.tv_agreement.setBackgroundResource(R.drawable.bg_sure_true);
            holder.tv_refuse.setTextColor(Color.parseColor("#149EFF"));
            holder.tv_agreement.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tv_refuse.setText("拒绝");
            holder.tv_agreement.setText("同意");
        }
        holder.tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a decided request are swallowed. Only rows in state 0 reach the
                // callbacks.
                if (classModel.getState() != 0) {
                    return;
                }
                onItemClick.onRefuesClick(position);
            }
        });
        holder.tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classModel.getState() != 0) {
                    return;
                }
                onItemClick.onAgreementClick(position);
            }
        });
        // Batch mode shows the toggle only on rows that are not yet decided. Decided rows fall
        // into the else branch and keep their buttons.
        if (isCheck && classModel.getState() != 1 && classModel.getState() != 2) {
            holder.rb_left.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_right.getLayoutParams();
            // A negative right margin of 46dp pulls the content to the right. With the buttons set
            // to GONE, this makes room for the left-hand toggle.
            params.rightMargin = DensityUtil.dip2px(mContext, -46);
            holder.ll_right.setLayoutParams(params);
            holder.tv_agreement.setVisibility(View.GONE);
            holder.tv_refuse.setVisibility(View.GONE);
        } else {
            holder.rb_left.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_right.getLayoutParams();
            params.rightMargin = DensityUtil.dip2px(mContext, 16);
            holder.ll_right.setLayoutParams(params);
            holder.tv_agreement.setVisibility(View.VISIBLE);
            holder.tv_refuse.setVisibility(View.VISIBLE);
        }
        if (classModel.getState() == 1 || classModel.getState() == 2) {
            // The listener is cleared because holders are recycled. Without this, a decided row
            // could keep a toggle listener from a pending row bound earlier.
            holder.rb_left.setOnClickListener(null);
        } else {
            holder.rb_left.setSelected(classModel.getCheckState() == 1 ? true : false);
            holder.rb_left.setOnClickListener(v -> {
                // Flips checkState between 0 and 1 and updates the view in place without
                // rebinding. The owner is then told the new flag so it can, for example, re-check
                // isSelectedAll.
                int tag = classModel.getCheckState() == 1 ? 0 : 1;
                boolean isCheck = tag == 1 ? true : false;
                holder.rb_left.setSelected(isCheck);
                classModel.setCheckState(tag);
                onItemClick.onCheckStateChangeListener(isCheck);
            });
        }
    }

    class CheckHolder extends RecyclerView.ViewHolder {

        ImageView rb_left;
        LinearLayout ll_right;
        TextView tv_student_name;
        TextView tv_last_student_name;
        TextView tv_proposer;
        TextView tv_time;
        TextView tv_refuse;
        TextView tv_agreement;

        public CheckHolder(View itemView) {
            super(itemView);
            rb_left = itemView.findViewById(R.id.rb_left);
            ll_right = itemView.findViewById(R.id.ll_right);
            tv_student_name = itemView.findViewById(R.id.tv_student_name);
            tv_last_student_name = itemView.findViewById(R.id.tv_last_student_name);
            tv_proposer = itemView.findViewById(R.id.tv_proposer);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_refuse = itemView.findViewById(R.id.tv_refuse);
            tv_agreement = itemView.findViewById(R.id.tv_agreement);
        }
    }

    /**
     * Positions passed here are the adapter positions captured when the row was bound.
     */
    public interface onItemClick {
        void onRefuesClick(int position);

        void onAgreementClick(int position);

        void onCheckStateChangeListener(boolean ischecked);
    }
}
