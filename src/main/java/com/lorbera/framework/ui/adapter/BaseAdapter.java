/*
 * Holds a RecyclerView adapter's item list and wraps the notify calls that go with changing it.
 * setList replaces the list object itself, addList and dataSetChangeItemRemoved change it in
 * place, and getItemCount reads its size, so whatever list getList returns is the one the
 * RecyclerView shows.
 */
package com.lorbera.framework.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：持有数据列表（getList 返回的就是适配器正在使用的列表，可直接修改）。
 * 注意：这里不要声明 mDialog、finish()、setResult() 等成员，内部类适配器会调用外部 Activity 的同名成员。
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    private List<T> mList = new ArrayList<>();

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * 替换数据并刷新
     */
    public void setList(List<T> list) {
        // The caller's list object is kept rather than copied, so later changes to it show up
        // after a notify call; null becomes an empty list.
        mList = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * 追加数据并刷新
     */
    public void addList(List<T> list) {
        if (list != null) {
            getList().addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return getList() == null ? 0 : getList().size();
    }

    public void dataSetChange() {
        notifyDataSetChanged();
    }

    public void dataSetChangeItemChanged(int position) {
        notifyItemChanged(position);
    }

    /**
     * 从列表中删除该位置的数据并刷新；后面各行重新绑定，使其中记下的位置保持正确
     */
    public void dataSetChangeItemRemoved(int position) {
        if (position < 0 || position >= getList().size()) {
            return;
        }
        getList().remove(position);
        notifyItemRemoved(position);
        // Example: with 5 items, removing position 1 notifies that removal, then rebinds rows 1 to
        // 3 (new size 4 minus 1 gives 3 rows) with their new positions.
        notifyItemRangeChanged(position, getList().size() - position);
    }
}
