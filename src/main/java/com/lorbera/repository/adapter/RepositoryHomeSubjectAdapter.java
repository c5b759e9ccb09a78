/*
 * RecyclerView adapter that shows dictionary items as text, coloring selected ones with the global
 * color and the rest with a configurable color. The item layout, text view id and unselected color
 * are constructor arguments, so a subclass can reuse the binding with its own layout. Clicks are
 * passed on as positions to an optional listener. The adapter never changes selection itself, so
 * callers set selected on the models and refresh.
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
 * Description：筛选弹窗中科目表格的适配器，选中项高亮
 */
public class RepositoryHomeSubjectAdapter extends RecyclerView.Adapter<RepositoryHomeSubjectAdapter.MyViewHolder> {
    private LayoutInflater mLayoutInflater;
    /**
     * The wildcard type lets a subclass pass a list of a RepositoryDicModel subtype; a null list
     * shows no items.
     */
    private List<? extends RepositoryDicModel> listData;
    private Context mContext;
    private int layoutId;
    private int textId;
    /**
     * Color resource used for items that are not selected.
     */
    private int unselectedColor;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private OnItemClickListener mOnItemClickListener = null;

    public RepositoryHomeSubjectAdapter(Context context, List<RepositoryDicModel> listData){
        this(context, listData, R.layout.item_repository_grid_text, R.id.tv_text, R.color.text_default_color);
    }

    /**
     * Protected so a subclass picks the layout; textId must name a TextView inside layoutId.
     */
    protected RepositoryHomeSubjectAdapter(Context context, List<? extends RepositoryDicModel> listData, int layoutId, int textId, int unselectedColor){
        this.mLayoutInflater= LayoutInflater.from(context);
        this.listData = listData;
        this.mContext = context;
        this.layoutId = layoutId;
        this.textId = textId;
        this.unselectedColor = unselectedColor;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mLayoutInflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RepositoryDicModel model = listData.get(position);
        // The color is set on every bind, so a recycled view never keeps the previous item's
        // highlight.
        holder.tv_text.setTextColor(mContext.getResources().getColor(model.isSelected() ? R.color.global_color : unselectedColor));
        holder.tv_text.setText(model.getName());
    }

    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }

    /**
     * An inner class, so it can read textId and the adapter's current listener.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_text;
        public MyViewHolder(View view) {
            super(view);
            tv_text = (TextView) view.findViewById(textId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener!=null){
                        // The listener is read at click time, so one set after the views exist
                        // still works; the position is where the row is laid out now.
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }
}
