/*
 * Shows a course's directory as an expandable list when a lesson video is being added. Each
 * LessonUploadDirModel in the held list is a group row showing its name, and its
 * LessonUploadDirChildModel entries are its child rows. The expandable-recycler base adapter reads
 * counts and items through getGroupCount, getGroupItem and getGroupList, and all three read the
 * one shared mList. A tap on a child row's image or its name passes both the parent group and the
 * child to the listener held by the base class, if one is set.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonUploadDirChildModel;
import com.lorbera.micro.lesson.model.LessonUploadDirModel;

import java.util.List;

/**
 * @功能描述 : 新增课程视频时候课程目录适配器
 */
public class LessonAddDirAdapter extends BaseExpandableRecyclerViewAdapter<LessonUploadDirModel,
        LessonUploadDirChildModel, LessonAddDirAdapter.GroupVH, LessonAddDirAdapter.ChildVH> {

    private Context mContext;
    /**
     * Backing list of groups. getGroupList hands this same instance to the base adapter, so any
     * change to it is what gets shown after the next refresh.
     */
    private List<LessonUploadDirModel> mList;
    private int structure;
    /**
     * On the first call the given list is adopted by reference. Later calls copy its contents into
     * the list already held, so the instance seen through getGroupList stays the same. Nothing
     * here notifies the adapter, so callers must refresh it themselves.
     */
    public void setmList(List<LessonUploadDirModel> list) {
        if (mList == null) {
            mList = list;
        } else if (mList != list) {
            mList.clear();
            mList.addAll(list);
        }
    }

    /**
     * This form leaves structure at its default of 0.
     */
    public LessonAddDirAdapter(Context context,List<LessonUploadDirModel> list) {
        mContext = context;
        mList = list;
    }

    public LessonAddDirAdapter(Context context, List<LessonUploadDirModel> list, int structure) {
        mContext = context;
        this.structure = structure;
        mList = list;
    }


    @Override
    public int getGroupCount() {
        // mList must be non-null here. A constructor given null, with no later setmList call,
        // would make this throw.
        return mList.size();
    }

    @Override
    public LessonUploadDirModel getGroupItem(int i) {
        return mList.get(i);
    }

    @Override
    public List<LessonUploadDirModel> getGroupList() {
        return mList;
    }

    @Override
    public GroupVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new GroupVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson_add_group,
                parent, false));
    }

    @Override
    public ChildVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new ChildVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson_add_child,
                parent, false));
    }

    @Override
    public void onBindGroupViewHolder(GroupVH holder, LessonUploadDirModel groupBean, boolean isExpand) {
        holder.nameTv.setText(groupBean.getName());
    }

    @Override
    public void onBindChildViewHolder(ChildVH holder, final LessonUploadDirModel groupBean,
                                      final LessonUploadDirChildModel sampleChildBean) {
        holder.nameTv.setText(sampleChildBean.getName());
        sampleChildBean.getIfOnline();
        sampleChildBean.getPreviewIfOnline();

        // The image and the name text report the same child tap, and the group and child are
        // captured as finals at bind time. mListener is not declared in this class, so it is the
        // field inherited from the base adapter. The null check lets rows be tapped before any
        // listener is attached.
        holder.im_to_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onChildAddLessonClicked(groupBean, sampleChildBean);
                }
            }
        });
        holder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onChildAddLessonClicked(groupBean, sampleChildBean);
                }
            }
        });
    }

    /**
     * Group row holder; only the name view is looked up.
     */
    static class GroupVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder {
        TextView nameTv;
        View view_line;

        GroupVH(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.group_item_name);
        }

        /**
         * Left empty, so expanding or collapsing a group changes nothing in the group row itself.
         */
        @Override
        protected void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean expanding) {

        }
    }

    /**
     * Child row holder, holding the name text and the image that also triggers the child tap.
     */
    static class ChildVH extends RecyclerView.ViewHolder  {
        TextView nameTv;
        ImageView im_to_content;

        ChildVH(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.child_item_name);
            im_to_content = (ImageView)itemView.findViewById(R.id.im_to_content);
        }

    }
}
