/*
 * Shows a chapter directory with two row kinds, chosen by each model's getType(). Type 2 gets a
 * header row with only a name. Any other type gets a subchapter row with a new-marker, a tappable
 * header and an inner RecyclerView of videos backed by LessonsDirChildAdapter. Inner adapters are
 * cached per outer position and dropped when a new list is set. Video taps reach one
 * OnItemClickListener with both positions. Header taps flip the model's expanding flag and rebind
 * that row. setModelList must run before the list is shown, since getItemCount and the header
 * handler read the list without a null check.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.widgets.FlowLayout;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonDirChapterModel;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonsDirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = LessonsDirAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;

    private List<LessonDirChapterModel> modelList;
    /**
     * Child adapters keyed by outer row position. Rebinding a recycled holder to the same position
     * reuses the adapter instead of building a new one.
     */
    private Map<Integer, LessonsDirChildAdapter> childAdapterMap;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public LessonsDirAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        childAdapterMap = new HashMap<>();
    }

    public List<LessonDirChapterModel> getModelList() {
        return modelList;
    }

    public void setModelList(List<LessonDirChapterModel> modelList) {
        this.modelList = modelList;
        // Clearing here stops cached child adapters from serving the video lists of the previous
        // chapter list at matching positions.
        childAdapterMap.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 2 selects the header layout. Every other type value gets the subchapter layout.
        if (viewType == 2) {
            View view = mLayoutInflater.inflate(R.layout.item_lesson_dir_chapter, parent, false);
            return new ChapterViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_lesson_dir_subchapter, parent, false);
            return new SubchapterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LessonDirChapterModel model = modelList.get(position);
        if (getItemViewType(position) == 2) {
            ((ChapterViewHolder) holder).tv_name.setText(model.getName());
        } else {
            // 节
            SubchapterViewHolder subchapterHolder = (SubchapterViewHolder) holder;
            subchapterHolder.tv_name.setText(model.getName());

            Integer isNew = model.getIsNew();
            // The check is null-safe on the boxed value. Only exactly 1 shows the marker. Null or
            // any other value hides it with GONE, so it takes no space.
            if (isNew != null && isNew == 1) {
                subchapterHolder.iv_new.setVisibility(View.VISIBLE);
            } else {
                subchapterHolder.iv_new.setVisibility(View.GONE);
            }

            model.getMicrolectureContent();

            List<LessonDirVideoModel> videoList = model.getVideoList();
            if (videoList != null) {
                // On a cache hit, the adapter keeps the video list and outer position captured
                // when it was first built.
                LessonsDirChildAdapter childAdapter = childAdapterMap.get(position);
                if (childAdapter == null) {
                    childAdapter = new LessonsDirChildAdapter(mContext, videoList);
                    childAdapter.setOnItemClickListener(new LessonsDirChildAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            if (mOnItemClickListener != null) {
                                // position is the outer index captured at creation. pos is the
                                // child row index reported by the child adapter.
                                mOnItemClickListener.onVideoClick(position, pos);
                            }
                        }
                    });
                    childAdapterMap.put(position, childAdapter);
                }
                subchapterHolder.recyclerview.setAdapter(childAdapter);
                subchapterHolder.recyclerview.setVisibility(View.VISIBLE);
            } else {
                // Detaching the adapter keeps a recycled holder from carrying another chapter's
                // videos while hidden.
                subchapterHolder.recyclerview.setAdapter(null);
                subchapterHolder.recyclerview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 时间转换字符串
     * 秒 -> 分:秒
     */
    public static String getTimeStr(Long time) {
        // Null, zero and negative seconds all return an empty string.
        if (time == null || time <= 0) {
            return "";
        }
        // Whole minutes with no hour part. For 754 seconds this gives 12, which is shown as is
        // because it is not under 10.
        long wan = time / 60;
        String wanStr;
        if (wan < 10) {
            wanStr = "0" + wan;
        } else {
            wanStr = wan + "";
        }
        // Remaining seconds. For 754 seconds this is 34, so the result is "12:34". For 65 seconds
        // it is "01:05".
        long qian = time % 60;
        String qianStr;
        if (qian < 10) {
            qianStr = "0" + qian;
        } else {
            qianStr = qian + "";
        }
        return wanStr + ":" + qianStr;
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setModelList has not been called yet.
        return modelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw model type is what onCreateViewHolder compares against 2 to pick a layout.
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
        ImageView iv_new;
        LinearLayout ll_top;
        TextView tv_name;
        ImageView iv_expand_status;

        RecyclerView recyclerview;

        public SubchapterViewHolder(View itemView) {
            super(itemView);
            iv_new = itemView.findViewById(R.id.iv_new);
            ll_top = itemView.findViewById(R.id.ll_top);
            tv_name = itemView.findViewById(R.id.tv_name);

            iv_expand_status = itemView.findViewById(R.id.iv_expand_status);

            recyclerview = itemView.findViewById(R.id.recyclerview);
            // A layout manager can belong to only one RecyclerView, so each subchapter holder
            // creates its own.
            recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
            // Nested scrolling is disabled, so the outer list does all the scrolling.
            recyclerview.setNestedScrollingEnabled(false);

            ll_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's current layout position is read at tap time and used to index the
                    // chapter list field.
                    int layoutPosition = getLayoutPosition();

                    LessonDirChapterModel model = modelList.get(layoutPosition);
                    List<LessonDirVideoModel> videoList = model.getVideoList();
                    // Chapters with a null or empty video list ignore header taps, so the flag
                    // only flips when there are videos.
                    if (videoList == null || videoList.size() == 0) {
                        return;
                    }
                    // The expanding state lives on the model, not the holder, so it survives
                    // recycling and is tied to the chapter rather than to a view.
                    model.setExpanding(!model.isExpanding());
                    // Asks the RecyclerView to rebind only this row after the flag changes.
                    notifyItemChanged(layoutPosition);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onVideoClick(int chapterPosition, int videoPosition);
    }
}
