/*
 * Binds search results from the list held by BaseAdapter, showing each name with a small icon
 * chosen from its type code. Clicked rows are passed as positions to an optional listener.
 */
package com.lorbera.repository.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.repository.R;
import com.lorbera.repository.model.RepositorySearchResultModel;

/**
 *
 * Description：搜索结果适配器，文档类型（1 pdf、2 word、3 ppt、4 excel）名称前带类型图标
 */
public class RepositorySearchResultAdapter extends BaseAdapter<RepositorySearchResultModel, RepositorySearchResultAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private OnItemClickListener mOnItemClickListener = null;

    public RepositorySearchResultAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_repository_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Rows come from the inherited getList, so the data is supplied through BaseAdapter.
        RepositorySearchResultModel model = getList().get(position);
        holder.tv_title.setText(model.getName());
        // The left icon is set on every bind, so a recycled row loses an old icon when the new
        // item has none.
        holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(getTypeIcon(model.getShowType()), 0, 0, 0);
    }

    /**
     * Type 3 gives the ppt icon; 0, 5 or any other code outside 1 to 4 gives 0, which sets no
     * drawable.
     */
    private int getTypeIcon(int type) {
        switch (type) {
            case 1:
                return R.drawable.repository_pdf_small;
            case 2:
                return R.drawable.repository_word_small;
            case 3:
                return R.drawable.repository_ppt_small;
            case 4:
                return R.drawable.repository_excel_small;
            default:
                return 0;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        public MyViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Reports the laid-out position; callers map it back through getList.
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }
}
