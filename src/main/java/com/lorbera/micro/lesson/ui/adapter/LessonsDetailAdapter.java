/*
 * Shows a chapter list with two row kinds, chosen by each model's getType(). Type 2 gets a header
 * row showing only the name. Any other type gets a subchapter row with a number label, a video
 * count, a courseware link and an inner RecyclerView of videos backed by
 * LessonsDetailsChildAdapter. Inner adapters are cached per outer position until the list is
 * replaced. Taps reach one OnItemClickListener either as a courseware tap (outer position) or as a
 * video tap (outer and inner positions). setModelList must run before the list is shown, since
 * getItemCount reads the list without a null check.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.widgets.FlowLayout;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonCoursewareModel;
import com.lorbera.micro.lesson.model.LessonDirChapterContentModel;
import com.lorbera.micro.lesson.model.LessonDirChapterModel;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = LessonsDirAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;

    private List<LessonDirChapterModel> modelList;
    /**
     * Inner video adapters keyed by outer row position. A recycled holder rebound to the same
     * position reuses the adapter built the first time.
     */
    private Map<Integer, LessonsDetailsChildAdapter> childAdapterMap;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public LessonsDetailAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        childAdapterMap = new HashMap<>();
    }

    public List<LessonDirChapterModel> getModelList() {
        return modelList;
    }

    public void setModelList(List<LessonDirChapterModel> modelList) {
        this.modelList = modelList;
        // Emptying the cache makes later binds build child adapters over the new chapters' video
        // lists. Otherwise they would reuse adapters made for whatever sat at the same position in
        // the old list.
        childAdapterMap.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 2 selects the header layout. Every other value falls through to the subchapter
        // layout.
        if (viewType == 2) {
            View view = mLayoutInflater.inflate(R.layout.item_lesson_detail_chapter, parent, false);
            return new ChapterViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_lesson_detail_subchapter, parent, false);
            return new SubchapterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LessonDirChapterModel model = modelList.get(position);
        // This local shadows the field. From here on, modelList is this chapter's video list, not
        // the outer chapter list.
        List<LessonDirVideoModel> modelList = model.getVideoList();
        if (getItemViewType(position) == 2) {
            ((ChapterViewHolder) holder).tv_name.setText(model.getName());
        } else {
            SubchapterViewHolder subchapterHolder = (SubchapterViewHolder) holder;
            subchapterHolder.tv_name.setText(model.getName());
            // The chapter number is built from getSort(), so a sort of 3 gives "第3章".
            subchapterHolder.tv_lesson_positon.setText("第" + model.getSort() + "章");
            // With no video list, the count shows zero.
            if (modelList != null) {
                // A list of four videos shows "共4个视频". An empty but non-null list also takes this
                // branch and shows 0.
                subchapterHolder.tv_video_count.setText("共" + modelList.size() + "个视频");
            } else {
                subchapterHolder.tv_video_count.setText("共0个视频");
            }

            LessonDirChapterContentModel microlectureContent = model.getMicrolectureContent();
            if (microlectureContent != null) {
                List<LessonCoursewareModel> fileList = microlectureContent.getFileList();
                // The courseware link shows only when the content has at least one file. INVISIBLE
                // keeps the link's space, so the row layout does not shift between chapters.
                if (fileList != null && fileList.size() > 0) {
                    subchapterHolder.tv_courseware.setVisibility(View.VISIBLE);
                } else {
                    subchapterHolder.tv_courseware.setVisibility(View.INVISIBLE);
                }
            } else {
                subchapterHolder.tv_courseware.setVisibility(View.INVISIBLE);
            }

            if (modelList != null) {
                subchapterHolder.recyclerview.setVisibility(View.VISIBLE);
                // A cache hit keeps the video list and click callback captured when the adapter
                // was first made, until setModelList clears the map.
                LessonsDetailsChildAdapter childAdapter = childAdapterMap.get(position);
                if (childAdapter == null) {
                    childAdapter = new LessonsDetailsChildAdapter(mContext, modelList);
                    childAdapter.setOnItemClickListener(new LessonsDetailsChildAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            if (mOnItemClickListener != null) {
                                // position is the outer index captured at creation. pos is the
                                // inner row's layout position passed up by the child adapter.
                                mOnItemClickListener.onVideoClick(position, pos);
                            }
                        }
                    });
                    childAdapterMap.put(position, childAdapter);
                }
                // Setting the adapter on every bind replaces whatever adapter a recycled holder
                // still carried from another chapter.
                subchapterHolder.recyclerview.setAdapter(childAdapter);
            } else {
                // GONE removes the inner list's space entirely for chapters with no video list.
                subchapterHolder.recyclerview.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setModelList has not been called yet.
        return modelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the model's own type value. onCreateViewHolder relies on this to pick
        // the layout.
        return modelList.get(position).getType();
    }

    class TopViewHolder extends RecyclerView.ViewHolder {
        FlowLayout flowlayout;

        public TopViewHolder(View itemView) {
            super(itemView);
            flowlayout = itemView.findViewById(R.id.flowlayout);
        }
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);

        }
    }

    class SubchapterViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_lesson_positon;
        TextView tv_video_count;
        ImageView iv_expand_status;
        TextView tv_courseware;
        LinearLayout ll_top;

        RecyclerView recyclerview;

        public SubchapterViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_lesson_positon = itemView.findViewById(R.id.tv_lesson_positon);
            tv_courseware = itemView.findViewById(R.id.tv_courseware);
            iv_expand_status = itemView.findViewById(R.id.iv_expand_status);
            tv_video_count = itemView.findViewById(R.id.tv_video_count);

            recyclerview = itemView.findViewById(R.id.recyclerview);
            // Each subchapter row needs its own LinearLayoutManager, because a layout manager can
            // be attached to only one RecyclerView.
            recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
            // Nested scrolling is disabled, so the outer list does all the scrolling.
            recyclerview.setNestedScrollingEnabled(false);
            // The decoration is added once per holder. Adding it during bind would stack another
            // offset on every rebind.
            recyclerview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 30)));
            tv_courseware.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Reports the outer row's current layout position at tap time.
                        mOnItemClickListener.onCoursewareClick(getLayoutPosition());
                    }
                }
            });

        }
    }

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the top offset is set, so each video row, the first included, gets this gap
            // above it and none on the other sides.
            outRect.top = space;
        }
    }

    public interface OnItemClickListener {
        void onCoursewareClick(int chapterPosition);

        void onVideoClick(int chapterPosition, int videoPosition);
    }
}
