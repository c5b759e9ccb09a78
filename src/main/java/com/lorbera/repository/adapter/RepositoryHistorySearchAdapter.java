/*
 * Adapter for the search-history list, where each row shows a history name and a clear icon. A tap
 * on the row and a tap on the icon go to two separate listeners, each given the row's layout
 * position. setList replaces the backing list without notifying the RecyclerView, so the rows
 * redraw only after the caller issues a notify call. getList and getItemData read that same list.
 */
package com.lorbera.repository.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.repository.R;
import com.lorbera.repository.model.RepositoryHistoryModel;

import java.util.List;

/**
 *
 * Description：历史搜索适配器
 */

public class RepositoryHistorySearchAdapter extends RecyclerView.Adapter<RepositoryHistorySearchAdapter.MyViewHolder> {
    private LayoutInflater mLayoutInflater;
    private List<RepositoryHistoryModel> listData;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    /**
     * Typed as the hot-search adapter's listener interface, so the setter below accepts that type;
     * its onItemClick gets the tapped row's layout position.
     */
    private RepositoryHotSearchAdapter.OnItemClickListener mOnItemClickListener = null;

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(int position);
    }
    private OnItemDeleteClickListener mOnItemDeleteClickListener = null;

    public RepositoryHistorySearchAdapter(Context context, List<RepositoryHistoryModel> listData){
        this.mLayoutInflater= LayoutInflater.from(context);
        this.listData = listData;
    }

    public void setmOnItemClickListener(RepositoryHotSearchAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setmOnItemDeleteClickListener(OnItemDeleteClickListener mOnItemDeleteClickListener) {
        this.mOnItemDeleteClickListener = mOnItemDeleteClickListener;
    }

    public void setList(List<RepositoryHistoryModel> listData) {
        this.listData = listData;
    }
    public List<RepositoryHistoryModel> getList() {
        return this.listData;
    }

    /**
     * Reads straight from the backing list, so a position outside its range throws
     * IndexOutOfBoundsException as List.get does.
     */
    public RepositoryHistoryModel getItemData(int position){
        return listData.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_repository_history_search, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RepositoryHistoryModel model = listData.get(position);
        holder.tv_history_txt.setText(model.getName());
    }



    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_history_txt;
        ImageView iv_clear;
        public MyViewHolder(View view) {
            super(view);

            tv_history_txt = (TextView) view.findViewById(R.id.tv_history_txt);
            iv_clear =  (ImageView) view.findViewById(R.id.iv_clear);

            // The clear icon has its own click listener, so a tap on it goes to the delete
            // callback and not to the row's click listener set below.
            iv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemDeleteClickListener!=null){

                        // The position is taken at tap time from the current layout, so it stays
                        // correct after earlier rows have been removed and the list has shifted.
                        int position = getLayoutPosition();
                        mOnItemDeleteClickListener.onItemDeleteClick(position);
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener!=null){
                        int position = getLayoutPosition();
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

}
