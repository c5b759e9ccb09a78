// Stand-in for the expandable RecyclerView adapter: shows groups, and under each expanded group its children; a
// group tap expands/collapses it (unless the listener intercepts), taps and long taps go to the listener; with no
// groups the empty view producer's view is shown.
package com.hgdendi.expandablerecycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseExpandableRecyclerViewAdapter<GroupBean extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<ChildBean>,
        ChildBean, GroupViewHolder extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder,
        ChildViewHolder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_EMPTY = 0x10000000;
    private static final int TYPE_GROUP = 0x10000001;
    private static final int TYPE_CHILD = 0x10000002;

    /** 分组数据 */
    public interface BaseGroupBean<ChildBean> {
        int getChildCount();

        ChildBean getChildAt(int childIndex);

        boolean isExpandable();
    }

    public interface ExpandableRecyclerViewOnClickListener<GroupBean extends BaseGroupBean, ChildBean> {
        void onChildAddPreClicked(GroupBean groupItem, ChildBean childItem);

        void onChildAddLessonClicked(GroupBean groupItem, ChildBean childItem);

        void onGroupClicked(GroupBean groupItem);

        void onChildClicked(GroupBean groupItem, ChildBean childItem);

        boolean onGroupLongClicked(GroupBean groupItem);

        /** 返回 true 时不展开/收起 */
        boolean onInterceptGroupExpandEvent(GroupBean groupItem, boolean isExpand);
    }

    public static abstract class BaseGroupViewHolder extends RecyclerView.ViewHolder {
        public BaseGroupViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean expanding);
    }

    protected ExpandableRecyclerViewOnClickListener<GroupBean, ChildBean> mListener;
    private ViewProducer mEmptyViewProducer;
    private final Set<GroupBean> mExpandGroupSet = new HashSet<>();

    public abstract int getGroupCount();

    public abstract GroupBean getGroupItem(int groupIndex);

    public abstract GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int groupViewType);

    public abstract ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int childViewType);

    public abstract void onBindGroupViewHolder(GroupViewHolder holder, GroupBean groupBean, boolean isExpand);

    public abstract void onBindChildViewHolder(ChildViewHolder holder, GroupBean groupBean, ChildBean childBean);

    public List<GroupBean> getGroupList() {
        List<GroupBean> list = new ArrayList<>();
        for (int i = 0; i < getGroupCount(); i++) {
            list.add(getGroupItem(i));
        }
        return list;
    }

    public void setListener(ExpandableRecyclerViewOnClickListener<GroupBean, ChildBean> listener) {
        mListener = listener;
    }

    public void setEmptyViewProducer(ViewProducer emptyViewProducer) {
        mEmptyViewProducer = emptyViewProducer;
        notifyDataSetChanged();
    }

    /** 展开所有可展开的分组 */
    public void expandAll() {
        mExpandGroupSet.clear();
        for (GroupBean group : getGroupList()) {
            if (group.isExpandable()) {
                mExpandGroupSet.add(group);
            }
        }
        notifyDataSetChanged();
    }

    private boolean isExpanded(GroupBean group) {
        return mExpandGroupSet.contains(group);
    }

    private boolean showEmpty() {
        return getGroupCount() == 0 && mEmptyViewProducer != null;
    }

    @Override
    public final int getItemCount() {
        if (showEmpty()) {
            return 1;
        }
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            GroupBean group = getGroupItem(i);
            count += 1 + (isExpanded(group) ? group.getChildCount() : 0);
        }
        return count;
    }

    /** position -> {分组序号, 子项序号（分组本身为 -1）} */
    private int[] locate(int position) {
        int pos = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            if (pos == position) {
                return new int[]{i, -1};
            }
            pos++;
            GroupBean group = getGroupItem(i);
            if (isExpanded(group)) {
                int childCount = group.getChildCount();
                if (position < pos + childCount) {
                    return new int[]{i, position - pos};
                }
                pos += childCount;
            }
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public final int getItemViewType(int position) {
        if (showEmpty()) {
            return TYPE_EMPTY;
        }
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return mEmptyViewProducer.onCreateViewHolder(parent);
        }
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            mEmptyViewProducer.onBindViewHolder(holder);
            return;
        }
        int[] loc = locate(position);
        final GroupBean group = getGroupItem(loc[0]);
        if (loc[1] < 0) {
            final GroupViewHolder groupHolder = (GroupViewHolder) holder;
            onBindGroupViewHolder(groupHolder, group, isExpanded(group));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onGroupClicked(group);
                    }
                    boolean expanded = isExpanded(group);
                    if (!group.isExpandable() || (mListener != null && mListener.onInterceptGroupExpandEvent(group, expanded))) {
                        return;
                    }
                    if (expanded) {
                        mExpandGroupSet.remove(group);
                    } else {
                        mExpandGroupSet.add(group);
                    }
                    groupHolder.onExpandStatusChanged(BaseExpandableRecyclerViewAdapter.this, !expanded);
                    // Every expand or collapse rebinds the whole list, where the library notifies
                    // only the inserted or removed child rows and the group row, so no item
                    // animation plays here.
                    notifyDataSetChanged();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mListener != null && mListener.onGroupLongClicked(group);
                }
            });
        } else {
            final ChildBean child = group.getChildAt(loc[1]);
            onBindChildViewHolder((ChildViewHolder) holder, group, child);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onChildClicked(group, child);
                    }
                }
            });
        }
    }
}
