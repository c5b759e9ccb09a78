/*
 * Adapter for the folder navigation strip on the home page, where each row shows a folder name.
 * The name is colored with global_color when its model reports selected and with
 * text_default_color_gray otherwise, and a row tap goes to one listener with the layout position.
 * Selection lives in the models and is only read at bind time, so a change appears after the
 * affected rows are rebound.
 */
package com.lorbera.repository.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.repository.R;
import com.lorbera.repository.model.RepositoryDicModel;

import java.util.List;

/**
 *
 * Description：首页中文件夹导航区的适配器
 */
public class RepositoryHomeDicAdapter extends RecyclerView.Adapter<RepositoryHomeDicAdapter.MyViewHolder> {
    private LayoutInflater mLayoutInflater;
    private List<RepositoryDicModel> listData;
    /**
     * Kept to resolve the two color resources on each bind.
     */
    private Context mContext;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private OnItemClickListener mOnItemClickListener = null;

    public RepositoryHomeDicAdapter(Context context, List<RepositoryDicModel> listData){
        this.mLayoutInflater= LayoutInflater.from(context);
        this.listData = listData;
        this.mContext = context;
    }
    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_repository_home_dic, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RepositoryDicModel model = listData.get(position);

        // A color is chosen in both branches because recycled holders would otherwise keep the
        // previous row's color.
        int color;
        if(model.isSelected()){
            color = mContext.getResources().getColor(R.color.global_color);
        }else{
            color = mContext.getResources().getColor(R.color.text_default_color_gray);
        }
        holder.tv_dic_name.setTextColor(color);
        holder.tv_dic_name.setText(model.getName());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never reads from it.
        return listData == null ? 0 : listData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_dic_name;
        public MyViewHolder(View view) {
            super(view);
            tv_dic_name = (TextView) view.findViewById(R.id.tv_dic_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener!=null){
                        // Read at tap time, so the index reflects where the row sits now.
                        int position = getLayoutPosition();
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }


}
