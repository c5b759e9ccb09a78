/*
 * Lays out a horizontal strip of video clip thumbnails in a RecyclerView. It trims or hides each
 * clip against a list of selected time ranges, and it loads preview images only for clips that
 * overlap the visible scroll window. Adapter position 0 and list.size()+1 are spacers of
 * leftRightWidth, and clips sit at positions 1..size, mapped to list index position-1.
 * setShowTimeList sets each clip's hiddenType and hiddenSplitPosition, which getItemWidth,
 * getScrollWidth and onBindViewHolder turn into the same on-screen width. updateImageShow marks
 * which clips overlap the window, and showedPositions records which positions already got their
 * preview so that rebinding does not reset it.
 */
package com.lorbera.micro.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbera.micro.model.RecordShowModel;
import com.lorbera.micro.model.VideoClipData;
import com.lorbera.micro.record.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: VideoClipData Adapter
 */
public class VideoClipAdapter extends RecyclerView.Adapter<VideoClipViewHolder> {
    public static final String TAG = "VideoClipAdapter";
    private Context context;
    /**
     * Clips in strip order; list index i is shown at adapter position i+1.
     */
    private List<VideoClipData> list = new ArrayList<>();
    private List<Integer> showPositions = new ArrayList<>(); // 可见的位置
    private Map<Integer, Boolean> showedPositions = new HashMap<>(); // 已经展示的位置，用做重复判断，做本地缓存
    /**
     * Selected time ranges: setList replaces this with one range spanning its clips, and
     * setShowTimeList replaces it with the caller's list.
     */
    private List<RecordShowModel> showTimeList = new ArrayList<>();
    private int screenWidth = 0;
    private int leftRightWidth = 0;
    /**
     * Side of the square preview image, and the pixel width that a clip's full duration is scaled
     * to when a split point is computed.
     */
    private int contentItemWidth = 0;
    /**
     * Last scroll offset passed to updateImageShow, kept so dataSetChanged can recompute
     * visibility without a new offset.
     */
    private int currentScrollX = 0;

    public VideoClipAdapter(Context context, int screenWidth ,int leftRightWidth, int contentItemWidth) {
        this.context = context;
        this.screenWidth = screenWidth;
        this.leftRightWidth = leftRightWidth;
        this.contentItemWidth = contentItemWidth;
    }

    /**
     * 全局数据改变，重置
     */
    public void dataSetChanged() {
        // Clearing the cache first makes the next bind of each visible clip reset its preview. The
        // visibility pass sends no per-item notifications because notifyDataSetChanged rebinds
        // everything anyway.
        showedPositions.clear();
        updateImageShow(currentScrollX, false);
        notifyDataSetChanged();
    }

    /**
     * 更新图片展示
     */
    public void updateImageShow(int currentScrollX, boolean isUpdate) {
        this.currentScrollX = currentScrollX;
        // Walks the clips left to right, adding up widths from the end of the left spacer, and
        // compares each clip's span with the window from currentScrollX to currentScrollX +
        // screenWidth. Example: leftRightWidth 100, screenWidth 500, scroll 0, clips 200 wide:
        // spans 100–300 and 300–500 fall inside, 500–700 starts at the window end and is kept by
        // case 3, and 700–900 is off screen.
        int itemWidthSum = leftRightWidth;
        int startScrollX = currentScrollX;
        int endScrollX = currentScrollX + screenWidth;
        List<Integer> showPositions = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            VideoClipData item = list.get(i);
            int position = i + 1;
            // Uses the trimmed width, so a hidden clip takes no room and the clips after it shift
            // left.
            int itemWidth = getItemWidth(position);
            int sumStartX = itemWidthSum;
            int sumEndX = itemWidthSum + itemWidth;
            itemWidthSum += itemWidth;
            //（1）开始 < 屏幕开始 && 结束 >= 屏幕开始
            if (sumStartX < startScrollX && sumEndX >= startScrollX) {
                item.inScreenShowImage = true;
                showPositions.add(position);
            } else if (sumStartX >= startScrollX && sumEndX <= endScrollX) {
                // （2）item 在屏幕内
                item.inScreenShowImage = true;
                showPositions.add(position);
            } else if (sumStartX <= endScrollX && sumEndX > endScrollX) {
                // （3）item 开始在屏幕内, 结束在屏幕外
                item.inScreenShowImage = true;
                showPositions.add(position);
            } else {
                item.inScreenShowImage = false;
            }
        }
        // Replaces the field with a fresh list rather than clearing the old one in place.
        this.showPositions = showPositions;

        // 刷新展示
        if (isUpdate) {
            for (Integer position : showPositions) {
                // Rebinds only visible positions that are not yet marked in showedPositions;
                // positions already showing their preview are left alone.
                if (!showedPositions.containsKey(position) || !showedPositions.get(position)) {
                    Log.d(TAG, "notifyItemChanged : " + position);
                    this.notifyItemChanged(position);
                }
            }
        }
    }

    public void setList(List<VideoClipData> list, boolean isUpdate) {
        this.list = list;
        // An empty list leaves showTimeList unchanged. Otherwise it becomes one range from the
        // first clip's startTime to the last clip's endTime. Clip hiddenType values are not
        // recomputed here.
        if (list.size() > 0) {
            showTimeList = new ArrayList<>();
            RecordShowModel showModel = new RecordShowModel();
            showModel.setStartTime(list.get(0).startTime);
            showModel.setEndTime(list.get(list.size() - 1).endTime);
            showTimeList.add(showModel);
        }
        if (isUpdate) {
            dataSetChanged();
        }
    }

    public void setShowTimeList(List<RecordShowModel> showTimeList, boolean isUpdate) {
        this.showTimeList = showTimeList;
        // update
        for (int i = 0; i< list.size(); i++) {
            VideoClipData item = list.get(i);
            int startTime = item.startTime;
            int endTime = item.endTime;

            boolean isShow = false;
            for (int i1 = 0; i1 < showTimeList.size(); i1++) {
                RecordShowModel showModel = showTimeList.get(i1);
                int nextIndex = i1 + 1;
                int lastIndex = i1 - 1;
                int nextShowStartTime = nextIndex < showTimeList.size() ? showTimeList.get(nextIndex).getStartTime() : 0;
                // Despite its name, this holds the previous range's end time, or 0 for the first
                // range.
                int nextShowEndTime = lastIndex >=0 ? showTimeList.get(lastIndex).getEndTime() : 0;


                // （1）开始 < show开始 && 结束 > show开始
                if (startTime < showModel.getStartTime() && endTime > showModel.getStartTime()) {
                    // If the clip also reaches back into the previous range, it stays whole;
                    // otherwise only the part inside this range is kept.
                    if (lastIndex >= 0 && startTime < nextShowEndTime) {
                        // show all
                        item.hiddenType = 0;
                        Log.d(TAG, i + ", show all" +  "  <--");
                    } else {
                        // hide left time
                        item.hiddenType = 2;
                        // Here hiddenSplitPosition is the pixel width cut off the left, scaled to
                        // contentItemWidth. Example: clip 0–10 with time 10, range starting at 4,
                        // contentItemWidth 100: hiddenTime 6, subTime 4, split 100*4/10 = 40. The
                        // clip then shows item.width - 40 and its image shifts left by 40.
                        // item.time must not be 0, or the integer division throws.
                        int hiddenTime = item.endTime - showModel.getStartTime();
                        int fullWidth = contentItemWidth;
                        int subTime = item.time - hiddenTime;
                        int hiddenSplitPosition = fullWidth * subTime / item.time;
                        item.hiddenSplitPosition = hiddenSplitPosition;
                        Log.d(TAG, i + ", hide left");
                    }
                    isShow = true;
                    break;
                } else if (startTime < showModel.getEndTime() && endTime > showModel.getEndTime()) {
                    // （2）开始 < show结束 && 结束 > show结束
                    if (nextIndex < showTimeList.size() && nextShowStartTime < endTime) {
                        // show all
                        item.hiddenType = 0;
                        Log.d(TAG, i + ", show all" +  "  -->");
                    } else {
                        // hide right time
                        item.hiddenType = 3;
                        // Here hiddenSplitPosition is the width kept from the left. Example: clip
                        // 15–25 with time 10, range ending at 20, contentItemWidth 100: hiddenTime
                        // 5, split 100*5/10 = 50, so only the left 50 pixels show. The clip stays
                        // whole instead when the next range starts before the clip ends.
                        int hiddenTime = showModel.getEndTime() - item.startTime;
                        int fullWidth = contentItemWidth;
                        int hiddenSplitPosition = fullWidth * hiddenTime / item.time;
                        item.hiddenSplitPosition = hiddenSplitPosition;
                        Log.d(TAG, i + ", hide right");
                    }
                    isShow = true;
                    break;
                } else if (startTime >= showModel.getStartTime() && endTime <= showModel.getEndTime()) {
                    // （3）show开始 <= 开始 && show结束 >= 结束
                    if (item.hiddenType == 2 || item.hiddenType == 3) {
                        // show all
                        Log.d(TAG, i + ", show all" +  " <-->");
                    } else {
                        // show all
                        item.hiddenType = 0;
                        // Reached only when the clip is not already type 2 or 3. A clip lying
                        // fully inside a range keeps any trim left over from an earlier call.
                        Log.d(TAG, i + ", show all");
                    }
                    isShow = true;
                    break;
                }
            }
            if (!isShow) {
                // hide
                item.hiddenType = 1;
                Log.d(TAG, i + ", hide all by isShow");
            }
        }
        if (isUpdate) {
            // Goes through dataSetChanged so visibility and the image cache are rebuilt from the
            // new widths.
            dataSetChanged();
        }
    }

    public List<VideoClipData> getList() {
        return this.list;
    }

    public List<RecordShowModel> getShowList() {
        return this.showTimeList;
    }

    /**
     * The left and right spacers share one layout; clips use another.
     */
    private static final int TYPE_LEFT = 0,
            TYPE_CONTENT = 1, TYPE_RIGHT = 2;

    @Override
    public VideoClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_LEFT || viewType == TYPE_RIGHT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_clip_left_right, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_clip_content, parent, false);
        }
        VideoClipViewHolder vh = new VideoClipViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(VideoClipViewHolder holder, int position) {
        // Handles clip rows only; spacer rows take the else branch.
        if (getItemViewType(position) != TYPE_LEFT && getItemViewType(position) != TYPE_RIGHT) {
            VideoClipData item = list.get(position - 1);
            boolean isChanged = false;
            // item 宽度
            setImageWidthAndHeight(holder.iv_preview);
            if (item.hiddenType == 1) {
                // 隐藏全部
                // set width
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // A hidden clip collapses to 0 by 1 so it takes no space. isChanged stays false
                // for it, so its image turns black below. The width check avoids requesting layout
                // again on each bind.
                if (lp != null && lp.width != 0) {
                    lp.width = 0;
                    lp.height = 1;
                    holder.itemView.setLayoutParams(lp);
                }
            } else if (item.hiddenType == 0) {
                // 未隐藏
                // set width
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                // The row width matches getItemWidth for this type; the height is only reset
                // together with a width change.
                if (lp != null && lp.width != item.width) {
                    lp.width = item.width;
                    lp.height = contentItemWidth;
                    holder.itemView.setLayoutParams(lp);
                }
                // 贴左侧
                setImageMarginLeft(holder.iv_preview, 0);
                isChanged = true;
            } else if (item.hiddenType == 2) {
                // 左侧隐藏
                // set width
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                int width = item.width - item.hiddenSplitPosition;
                if (lp != null && lp.width != width) {
                    lp.width = width;
                    lp.height = contentItemWidth;
                    holder.itemView.setLayoutParams(lp);
                }
                // 设置左侧偏移
                int marginLeft = - item.hiddenSplitPosition;
                setImageMarginLeft(holder.iv_preview, marginLeft);
                isChanged = true;
            } else if (item.hiddenType == 3) {
                // 右侧隐藏
                // set width
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                // The row narrows to the kept left part while the image stays aligned left, so the
                // image's right side is cut off.
                int width = item.hiddenSplitPosition;
                if (lp != null && lp.width != width) {
                    lp.width = width;
                    lp.height = contentItemWidth;
                    holder.itemView.setLayoutParams(lp);
                }
                // 贴左侧
                setImageMarginLeft(holder.iv_preview, 0);
                isChanged = true;
            }

            // image
            if (isChanged && item.inScreenShowImage) {
                // The default preview is set once per position until dataSetChanged clears the
                // cache. Clearing the tag lets the black branch apply again later.
                if (!showedPositions.containsKey(position) || !showedPositions.get(position)) {
                    holder.iv_preview.setImageResource(R.drawable.video_clip_icon_preview_default);
                    holder.iv_preview.setTag(null);
                    showedPositions.put(position, true);
                }
            } else {
                // The "isBlack" tag avoids setting the black color again on a row that already
                // shows it.
                if (!"isBlack".equals(holder.iv_preview.getTag())) {
                    holder.iv_preview.setImageResource(R.color.black);
                    holder.iv_preview.setTag("isBlack");
                }
            }
        } else {
            // Spacer rows are squares of leftRightWidth.
            ViewGroup.LayoutParams lp = holder.empty_view.getLayoutParams();
            if (lp != null && lp.width != leftRightWidth) {
                lp.width = leftRightWidth;
                lp.height = leftRightWidth;
                holder.empty_view.setLayoutParams(lp);
            }
        }
    }

    /**
     * 计算item的宽度
     */
    public int getItemWidth(int realPosition) {
        // realPosition is the adapter position, so position 1 reads list index 0. The result
        // mirrors the widths onBindViewHolder gives each hiddenType, and any other type counts as
        // 0.
        VideoClipData item = list.get(realPosition - 1);
        if (item.hiddenType == 1) {
            return 0;
        } else if (item.hiddenType == 0) {
            return item.width;
        } else if (item.hiddenType == 2) {
            return item.width - item.hiddenSplitPosition;
        } else if (item.hiddenType == 3) {
            return item.hiddenSplitPosition;
        } else {
            return 0;
        }
    }

    /**
     * 设置图片宽度
     */
    public void setImageWidthAndHeight(ImageView imageView) {
        // setLayoutParams is called only when a size actually changed, so unchanged binds trigger
        // no new layout pass.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        boolean isChanged = false;
        if (lp != null) {
            if (lp.width != contentItemWidth) {
                lp.width = contentItemWidth;
                isChanged = true;
            }
            if (lp.height != contentItemWidth) {
                lp.height = contentItemWidth;
                isChanged = true;
            }
            if (isChanged) {
                imageView.setLayoutParams(lp);
            }
        }
    }

    /**
     * 设置图片的偏移
     */
    public void setImageMarginLeft(ImageView imageView, int marginLeft) {
        // The image's layout params must be MarginLayoutParams for this cast.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        if (lp != null && lp.leftMargin != marginLeft) {
            lp.leftMargin = marginLeft;
            imageView.setLayoutParams(lp);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // 在这里根据position不同返回不同的常量
        if (position == 0) {
            return TYPE_LEFT;
        } else if (position == list.size() + 1){
            return TYPE_RIGHT;
        }
        return TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows nothing, not even spacers; otherwise two spacers wrap the
        // clips.
        return (list == null || list.size() == 0) ? 0 : list.size() + 2;
    }

    /**
     * 获取item滚动的宽度
     */
    public int getScrollWidth() {
        if (list == null || list.size() == 0) {
            return 0;
        } else {
            // Total scrollable width is both spacers plus each clip's visible width, the same sums
            // as getItemWidth. Example: spacers of 100, one full 200 clip and one 200 clip trimmed
            // by 40 give 100 + 100 + 200 + 160 = 560.
            int scrollWidth = leftRightWidth + leftRightWidth;
            for (VideoClipData item : list) {
                if (item.hiddenType == 0) {
                    scrollWidth += item.width;
                } else if (item.hiddenType == 1) {
                    scrollWidth += 0;
                } else if (item.hiddenType == 2) {
                    int itemWidth = item.width - item.hiddenSplitPosition;
                    scrollWidth += itemWidth;
                } else if (item.hiddenType == 3) {
                    scrollWidth += item.hiddenSplitPosition;
                }
            }
            return scrollWidth;
        }
    }

}
