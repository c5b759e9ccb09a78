/*
 * Renders a stage's grades as checkboxes and keeps each grade's checked flag in step with its box.
 * Binding copies the model's name and flag into the CheckBox. The listener attached once in the
 * holder's constructor writes every later toggle back into the model at the holder's layout
 * position, so the shared grade objects carry the selection.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorbera.user.R;
import com.lorbera.user.model.directors.MsgStageGradeModel;

import java.util.List;

public class DirectorsMsgPublishClazzChildAdapter extends RecyclerView.Adapter<DirectorsMsgPublishClazzChildAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * This is the same list object the parent stage holds, so writes made here are visible through
     * the stage.
     */
    private List<MsgStageGradeModel> childList;

    public DirectorsMsgPublishClazzChildAdapter(Context mContext, List<MsgStageGradeModel> childList) {
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.childList = childList;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_msg_publsh_derectors_child, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MsgStageGradeModel model = childList.get(position);
        // A null name is replaced by an empty string before it is displayed.
        holder.cb_clazz.setText(model.getName() == null ? "" : model.getName());
        holder.cb_clazz.setChecked(model.isChecked());
    }

    @Override
    public int getItemCount() {
        return childList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_clazz;

        public MyViewHolder(View view) {
            super(view);
            cb_clazz = (CheckBox) view.findViewById(R.id.cb_clazz);
            // The listener is attached once per holder, not once per bind, so it resolves the
            // current row through getLayoutPosition instead of using a captured model.
            cb_clazz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int layoutPosition = getLayoutPosition();
                    childList.get(layoutPosition).setChecked(isChecked);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
