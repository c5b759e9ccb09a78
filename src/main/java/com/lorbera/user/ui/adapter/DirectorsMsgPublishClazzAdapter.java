/*
 * Shows a list of stages, each with a header that expands or collapses a nested list of checkable
 * grades rendered by DirectorsMsgPublishClazzChildAdapter. The open state lives in each
 * MsgStageModel, not in the view. Tapping the header flips the flag and asks for that row to be
 * rebound. Binding reads the flag to pick the arrow icon and to show or hide the nested list and
 * its divider. Each stage's grade list is handed to the child adapter as the same list object the
 * stage holds, so checks made in the nested list land on the models reachable from dataList.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.user.R;
import com.lorbera.user.model.directors.MsgStageGradeModel;
import com.lorbera.user.model.directors.MsgStageModel;

import java.util.List;

public class DirectorsMsgPublishClazzAdapter extends RecyclerView.Adapter<DirectorsMsgPublishClazzAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * The caller's list is kept by reference. getItemCount, binding and header clicks all read it
     * directly.
     */
    private List<MsgStageModel> dataList;

    public DirectorsMsgPublishClazzAdapter(Context mContext, List<MsgStageModel> dataList) {
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.dataList = dataList;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_msg_publsh_derectors, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MsgStageModel model = dataList.get(position);
        holder.tv_stage_name.setText(model.getStageName() == null ? "" : model.getStageName());
        if (model.isOpend()) {
            holder.iv_stage_status.setImageResource(R.drawable.directors_drop_up);
            holder.recyclerview.setVisibility(View.VISIBLE);
            holder.view_line.setVisibility(View.VISIBLE);
        } else {
            holder.iv_stage_status.setImageResource(R.drawable.directors_drop_down);
            holder.recyclerview.setVisibility(View.GONE);
            holder.view_line.setVisibility(View.GONE);
        }
        // An empty or missing grade list hides the nested list and the divider even when the stage
        // is marked open, overriding the branch above.
        List<MsgStageGradeModel> gradeList = model.getGradeList();
        if (gradeList == null || gradeList.size() == 0) {
            holder.recyclerview.setVisibility(View.GONE);
            holder.view_line.setVisibility(View.GONE);
        } else {
            // A fresh layout manager and child adapter are created on every bind, because a
            // recycled holder may still be showing another stage's grades.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            holder.recyclerview.setLayoutManager(layoutManager);
            // Nested scrolling is turned off so the outer list handles scroll gestures for the
            // inner one.
            holder.recyclerview.setNestedScrollingEnabled(false);
            DirectorsMsgPublishClazzChildAdapter adapter = new DirectorsMsgPublishClazzChildAdapter(mContext, gradeList);
            holder.recyclerview.setAdapter(adapter);
        }


    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_stage_name;
        LinearLayout ll_stage_status;
        ImageView iv_stage_status;
        RecyclerView recyclerview;
        View view_line;

        public MyViewHolder(View view) {
            super(view);
            tv_stage_name = (TextView) view.findViewById(R.id.tv_stage_name);
            ll_stage_status = (LinearLayout) view.findViewById(R.id.ll_stage_status);
            iv_stage_status = (ImageView) view.findViewById(R.id.iv_stage_status);
            view_line = (View) view.findViewById(R.id.view_line);
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            ll_stage_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition maps the tapped holder back to its stage.
                    // notifyItemChanged then rebinds only that row, which swaps the arrow and
                    // shows or hides its grades.
                    int layoutPosition = getLayoutPosition();
                    MsgStageModel model = dataList.get(layoutPosition);
                    model.setOpend(!model.isOpend());
                    notifyItemChanged(layoutPosition);
                }
            });


        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
