/*
 * Shows each TurnModel as a checkbox labelled with its turn text and checked from isCheckd. A tap
 * toggles the box on screen and reports the row position to the listener. The adapter never
 * changes the model itself, so after any rebind the box again shows isCheckd.
 */
package com.lorbera.schoollife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lorbera.schoollife.R;
import com.lorbera.schoollife.model.TurnModel;

import java.util.ArrayList;
import java.util.List;

public class SystemAdapter extends RecyclerView.Adapter<SystemAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so nothing is shown until setList is called.
     */
    private List<TurnModel> listTurn = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * Stays null until setmOnItemClickListener is called, and the checkbox click handler calls it
     * without a null check.
     */
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * Replaces the list reference and redraws every row, which also discards any on-screen toggles
     * the model does not reflect.
     */
    public void setList(List<TurnModel> listTurn) {
        this.listTurn = listTurn;
        notifyDataSetChanged();
    }

    public void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public SystemAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public SystemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_publsh, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SystemAdapter.MyViewHolder holder, final int position) {
        TurnModel model = listTurn.get(position);
        holder.cb_item_clazz_name.setText(model.getTurn());
        holder.cb_item_clazz_name.setChecked(model.isCheckd());
        // A new listener is attached on each bind and captures that bind's position.
        holder.cb_item_clazz_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, and it stays correct while data
                // changes come through setList, which rebinds every row.
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listTurn.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_item_clazz_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            cb_item_clazz_name = (CheckBox) itemView.findViewById(R.id.cb_item_clazz_name);
        }
    }
}
