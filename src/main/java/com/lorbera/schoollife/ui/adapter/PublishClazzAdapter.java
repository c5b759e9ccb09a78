/*
 * Shows class entries as checkboxes labelled with each TempModel's _name. Checking or unchecking a
 * box writes the new state straight into that model's _isCheckd, so the caller reads the choices
 * back from the list it passed to setList. Each bind applies the stored state before it attaches a
 * new listener.
 */
package com.lorbera.schoollife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorbera.schoollife.R;
import com.lorbera.schoollife.model.TempModel;

import java.util.ArrayList;
import java.util.List;

public class PublishClazzAdapter extends RecyclerView.Adapter<PublishClazzAdapter.MyViewHolder> {

    /**
     * Starts empty so getItemCount works before setList is called.
     */
    private List<TempModel> listClazz = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;

    private Context mContext;
    private LayoutInflater mLayoutInflater;


    public PublishClazzAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

    }

    public void setList(List<TempModel> list) {
        // Keeps the caller's list instance, so changes to the check state reach the caller's own
        // objects.
        this.listClazz = list;
        notifyDataSetChanged();
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_publsh, parent, false);
        MyViewHolder imageViewHolder = new MyViewHolder(view);
        return imageViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final TempModel clazzModel = listClazz.get(position);
        // A null name is shown as empty text.
        holder.cb_item_clazz_name.setText(clazzModel._name == null ? "" : clazzModel._name);
        // 复用的条目先解除旧监听,避免 setChecked 改动上一个条目的数据
        holder.cb_item_clazz_name.setOnCheckedChangeListener(null);
        holder.cb_item_clazz_name.setChecked(clazzModel._isCheckd);
        holder.cb_item_clazz_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The state lives in the model rather than the view, so a recycled checkbox shows
                // the right state on its next bind.
                clazzModel._isCheckd = isChecked;
            }
        });
    }


    @Override
    public int getItemCount() {
        return listClazz.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_item_clazz_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            cb_item_clazz_name = itemView.findViewById(R.id.cb_item_clazz_name);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int pos);

    }

}
