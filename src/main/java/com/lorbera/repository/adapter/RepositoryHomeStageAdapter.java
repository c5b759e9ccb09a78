package com.lorbera.repository.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.repository.R;
import com.lorbera.repository.model.RepositoryStageModel;

import java.util.List;

/**
 *
 * Description：筛选弹窗中学段列的适配器
 */
public class RepositoryHomeStageAdapter extends RecyclerView.Adapter<RepositoryHomeStageAdapter.MyViewHolder> {
    private LayoutInflater mLayoutInflater;
    private List<RepositoryStageModel> listData;
    private Context mContext;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private OnItemClickListener mOnItemClickListener = null;

    public RepositoryHomeStageAdapter(Context context, List<RepositoryStageModel> listData){
        this.mLayoutInflater= LayoutInflater.from(context);
        this.listData = listData;
        this.mContext = context;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mLayoutInflater.inflate(R.layout.item_repository_home_dic, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RepositoryStageModel model = listData.get(position);
        holder.tv_dic_name.setTextColor(mContext.getResources().getColor(model.isSelected() ? R.color.global_color : R.color.text_default_color_gray));
        holder.tv_dic_name.setText(model.getName());
    }

    @Override
    public int getItemCount() {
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
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }
}
