/*
 * Shows hot search keywords as text items and passes the clicked position to an optional listener;
 * getItemData turns that position back into the keyword. setList swaps the list without notifying,
 * so the caller must refresh afterwards.
 */
package com.lorbera.repository.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.repository.R;

import java.util.List;

/**
 *
 * Description：热门搜索词适配器
 */
public class RepositoryHotSearchAdapter extends RecyclerView.Adapter<RepositoryHotSearchAdapter.MyViewHolder> {
    private LayoutInflater mLayoutInflater;
    /**
     * May be null, which shows no items.
     */
    private List<String> listData;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private OnItemClickListener mOnItemClickListener = null;

    public RepositoryHotSearchAdapter(Context context, List<String> listData){
        this.mLayoutInflater= LayoutInflater.from(context);
        this.listData = listData;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * 只替换引用，调用方负责刷新
     */
    public void setList(List<String> listData) {
        this.listData = listData;
    }

    /**
     * Positions outside the current list throw from List.get, so pass positions from the click
     * callback of the current list.
     */
    public String getItemData(int position){
        return listData.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mLayoutInflater.inflate(R.layout.item_repository_grid_text, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each item's text is the keyword string itself.
        holder.tv_text.setText(listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_text;
        public MyViewHolder(View view) {
            super(view);
            tv_text = (TextView) view.findViewById(R.id.tv_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener!=null){
                        // Fires only when a listener is set, with the row's laid-out position.
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }
}
