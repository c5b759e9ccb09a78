/*
 * Shows class models as rows with a checkbox, and only the row whose index equals currentPosition
 * is checked. The caller sets currentPosition and a listener, and a tap on a row sends that row's
 * layout position to the listener. setCurrentPosition does not notify the RecyclerView, so the
 * checks on screen change only after the caller refreshes the list.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.hs.jiaobei.R;
import com.lorbera.user.model.ClazzModel;

import java.util.List;

/**
 * 班级分类选择
 */
public class LookmeClazzSelectAdapter extends RecyclerView.Adapter<LookmeClazzSelectAdapter.MyViewHolder> {

    private Context mContext;
    private List<ClazzModel> clazzList;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * The value -1 means no row is checked, because no row index equals it.
     */
    private int currentPosition = -1;

    public LookmeClazzSelectAdapter(Context mContext, List<ClazzModel> clazzList) {
        this.mContext = mContext;
        this.clazzList = clazzList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setCurrentPosition(int currentPosition){
        this.currentPosition = currentPosition;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_msg_publsh, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ClazzModel model = clazzList.get(position);
        // A null class name is shown as empty text.
        holder.cb_item_clazz_name.setText(model.getClazzName() == null ? "" : model.getClazzName());
        // The checked state is set to true or false on every bind, so a recycled row does not keep
        // the check of the row it showed before. For example, with currentPosition 2 only row 2 is
        // checked.
        boolean isSelected = currentPosition == position;
        holder.cb_item_clazz_name.setChecked(isSelected);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind runs until a list exists.
        return clazzList == null ? 0 : clazzList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        CheckBox cb_item_clazz_name;

        public MyViewHolder(View view) {
            super(view);
            cb_item_clazz_name = view.findViewById(R.id.cb_item_clazz_name);
            // The check only marks the current class. A tap on it counts as a tap on the row.
            cb_item_clazz_name.setClickable(false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // The layout position sent here is the index the caller compares with
                        // currentPosition.
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
