/*
 * Shows class entries of type NoticePublishActivity.TempModel as checkboxes and stores each box's
 * state in the entry's _isCheckd field. The list starts empty and is replaced as a whole by
 * setList, which redraws every row. Binding detaches the old listener, sets the box from the
 * model, and then attaches a listener tied to that model, so later toggles write only to that
 * entry.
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
import com.lorbera.user.ui.activity.message.NoticePublishActivity;

import java.util.ArrayList;
import java.util.List;

public class MsgPublishClazzAdapter extends RecyclerView.Adapter<MsgPublishClazzAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * The list starts empty, so getItemCount returns 0 until setList is called.
     */
    private List<NoticePublishActivity.TempModel> listClazz =new ArrayList<>();

    public MsgPublishClazzAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The given list is kept by reference, so the checks written later land in the caller's own
     * models.
     */
    public void setList(List<NoticePublishActivity.TempModel> listClazz){
        this.listClazz =listClazz;
        notifyDataSetChanged();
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
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final NoticePublishActivity.TempModel clazzModel = listClazz.get(position);
        holder.cb_item_clazz_name.setText(clazzModel._name==null?"":clazzModel._name);
        // 复用的 holder 仍带着上一项的监听，先移除，避免 setChecked 改动上一项的数据
        holder.cb_item_clazz_name.setOnCheckedChangeListener(null);
        holder.cb_item_clazz_name.setChecked(clazzModel._isCheckd);

        // The listener captures this row's model rather than a position, so a tap updates
        // whichever entry is shown when the tap happens.
        holder.cb_item_clazz_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        public MyViewHolder(View view) {
            super(view);
            cb_item_clazz_name   = (CheckBox) view.findViewById(R.id.cb_item_clazz_name );
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
