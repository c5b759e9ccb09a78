/*
 * Builds a lesson detail page as one mixed RecyclerView from a flat list of LessonDirItemType
 * rows: an intro header, title rows, unit rows, chapter rows with video counts and courseware
 * markers, video rows, and an empty placeholder. getItemViewType asks each row model for its view
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it only when
 * both the holder and the model are of the expected classes. Video rows look backwards through the
 * same list for their chapter to show "order/total". Video taps and courseware taps go out by
 * position through onItemClickListener.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.FirstMoudel;
import com.lorbera.micro.lesson.model.LessonCoursewareModel;
import com.lorbera.micro.lesson.model.LessonDirChapterContentModel;
import com.lorbera.micro.lesson.model.LessonDirChapterModel;
import com.lorbera.micro.lesson.model.LessonDirItemType;
import com.lorbera.micro.lesson.model.LessonDirUnitModel;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;
import com.lorbera.micro.lesson.model.LessonIntroModel;

import java.util.ArrayList;
import java.util.List;

public class LessonsParticularsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Starts empty so getItemCount is 0 before data arrives. replaceData swaps in the caller's
     * list by reference.
     */
    private ArrayList<LessonDirItemType> list = new ArrayList<>();
    private Context context;

    private onItemClickListener onItemClickListener;

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public LessonsParticularsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Assigns the caller's list, not a copy, then notifies so every row is rebuilt. Passing null
     * would make getItemCount throw on the next layout.
     */
    public void replaceData(ArrayList<LessonDirItemType> data) {
        list = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so callers can map a clicked position to its row model. Any
     * change made through it needs a notify call to show.
     */
    public ArrayList<LessonDirItemType> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layout;
        // The numbers here must match what each model's getViewType returns: 3 intro header, 0
        // unit, 1 chapter, 2 video, 5 empty placeholder, 4 title. Any other value falls through
        // and returns null.
        switch (viewType) {
            case 3:
                layout = inflater.inflate(R.layout.item_lesson_detail_top, parent, false);
                return new TopViewHolder(layout);
            case 0:
                layout = inflater.inflate(R.layout.item_lesson_detail_chapter, parent, false);
                return new ChapterViewHolder(layout);
            case 1:
                layout = inflater.inflate(R.layout.item_lesson_detail_subchapter, parent, false);
                return new SubchapterViewHolder(layout);
            case 2:
                layout = inflater.inflate(R.layout.item_lesson_details_subchapter_child, parent, false);
                return new VideoViewHolder(layout);
            case 5:
                layout = inflater.inflate(R.layout.empty_lesson, parent, false);
                return new EmptyViewHolder(layout);
            case 4:
                layout = inflater.inflate(R.layout.item_lesson_detail_title, parent, false);
                return new FirstHolder(layout);
            default:

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each block binds only when the holder class and the model class agree. A holder paired
        // with a different model class is left showing whatever it was last bound to.
        LessonDirItemType type = list.get(position);
        // The type-0 ChapterViewHolder displays unit-level models, LessonDirUnitModel, showing
        // just the unit name.
        if (holder instanceof ChapterViewHolder) {
            if (type instanceof LessonDirUnitModel) {
                ChapterViewHolder viewHolder = (ChapterViewHolder) holder;
                LessonDirUnitModel unitModel = (LessonDirUnitModel) type;
                viewHolder.tv_name.setText(unitModel.getName());
            }

        }
        if (holder instanceof SubchapterViewHolder) {
            if (type instanceof LessonDirChapterModel) {
                SubchapterViewHolder viewHolder = (SubchapterViewHolder) holder;
                LessonDirChapterModel chapterModel = (LessonDirChapterModel) type;
                List<LessonDirVideoModel> videoModelList = chapterModel.getVideoList();
                viewHolder.tv_name.setText(chapterModel.getName());
                // The chapter's sort value becomes its label, so sort 3 shows "第3节". A null video
                // list clears the count text instead of showing a stale one.
                viewHolder.tv_lesson_positon.setText("第" + chapterModel.getSort() + "节");
                if (videoModelList != null) {
                    viewHolder.tv_video_count.setText("共" + videoModelList.size() + "个视频");
                } else {
                    viewHolder.tv_video_count.setText("");
                }
                // The courseware label shows only when the chapter has a content model whose file
                // list has at least one file. INVISIBLE rather than GONE keeps the row's layout
                // fixed.
                LessonDirChapterContentModel contentModel = chapterModel.getMicrolectureContent();
                if (contentModel != null) {
                    List<LessonCoursewareModel> fileList = contentModel.getFileList();
                    if (fileList != null && fileList.size() > 0) {
                        viewHolder.tv_courseware.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tv_courseware.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.tv_courseware.setVisibility(View.INVISIBLE);
                }

            }

        }
        if (holder instanceof VideoViewHolder) {
            if (type instanceof LessonDirVideoModel) {
                VideoViewHolder viewHolder = (VideoViewHolder) holder;
                LessonDirVideoModel videoModel = (LessonDirVideoModel) type;
                // The total is that of the video's own chapter, the nearest chapter row above it. For
                // example, order 2 in a chapter of 5 videos shows "视频  2/5".
                int chapterRow = position;
                // Requires a LessonDirChapterModel at or above every video row, and a non-null
                // video list on that chapter. Otherwise the index runs below 0 or size() is called
                // on null.
                while (!(list.get(chapterRow) instanceof LessonDirChapterModel)) {
                    chapterRow--;
                }
                viewHolder.tv_video_sort.setText("视频" + "  " + videoModel.getOrder() + "/" + ((LessonDirChapterModel) list.get(chapterRow)).getVideoList().size());
                viewHolder.tv_name.setText(videoModel.getName());
                // The cover loads through ImageLoaderHelper with ico_defpic as the default image.
                ImageLoaderHelper.displayImage(videoModel.getVideoImage(), viewHolder.im_video_cover, R.drawable.ico_defpic);
                // With no URL, the duration text becomes "暂无视频" and the status icon is hidden.
                // Otherwise the time comes from getTimeStr below.
                if (TextUtils.isEmpty(videoModel.getVideoUrl())) {
                    viewHolder.tv_time.setText("暂无视频");
                    viewHolder.iv_lesson_status.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.tv_time.setText(getTimeStr(videoModel.getVideoTime()));
                    viewHolder.iv_lesson_status.setVisibility(View.VISIBLE);
                }
            }

        }
        if (holder instanceof TopViewHolder) {
            if (type instanceof LessonIntroModel) {
                TopViewHolder viewHolder = (TopViewHolder) holder;
                LessonIntroModel introModel = (LessonIntroModel) type;
                // An empty or null newest-chapter value shows "暂无更新". Otherwise it is prefixed, so
                // "第5节" shows as "最近更新：第5节".
                viewHolder.tv_subjet.setText(TextUtils.isEmpty(introModel.getChapterNew()) ? "暂无更新" : "最近更新：" + introModel.getChapterNew());
                viewHolder.tv_content.setText(introModel.getIntroduceText());
                ImageLoaderHelper.displayImage(introModel.getCoverPicture(), viewHolder.im_cover, R.drawable.ico_defpic);
                // Counts are concatenated with their units. For example, a study number of 120
                // shows "120人".
                viewHolder.tv_student_num.setText(introModel.getStudyNumber() + "人");
                viewHolder.tv_new_note.setText(introModel.getNoteNumber() + "篇");
                viewHolder.tv_talk_num.setText(introModel.getCommentNumber() + "人次");
                RequestOptions requestOptions = RequestOptions.circleCropTransform();
                // Both branches go through Glide with the same circle-crop options, so the default
                // ic_boy avatar is cropped like a loaded photo. Only a null deputy name picks the
                // default; an empty name still shows the prefix text.
                if (introModel.getDeputyName() != null) {
                    viewHolder.tv_represent_name.setText("今日课代表" + introModel.getDeputyName());
                    Glide.with(context).load(introModel.getDeputyImageUrl()).apply(requestOptions).into(viewHolder.im_represent);
                } else {
                    viewHolder.tv_represent_name.setText("暂无课代表");
                    Glide.with(context).load(R.drawable.ic_boy).apply(requestOptions).into(viewHolder.im_represent);
                }
            }

        }

        if (holder instanceof FirstHolder) {
            if (type instanceof FirstMoudel) {
                FirstHolder firstHolder = (FirstHolder) holder;
                FirstMoudel moudel = (FirstMoudel) type;
                firstHolder.tv_name.setText(moudel.getTitleName());

            }
        }
    }

    /**
     * The row model decides its own view type, so adding a new row kind means returning a new
     * number from its getViewType and adding a case to onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        LessonDirItemType type = list.get(position);
        return type.getViewType();
    }

    @Override
    public int getItemCount() {

        return list.size();
    }


    /**
     * Caches the intro header's views once per holder so binding does no further lookups.
     */
    class TopViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_subjet;
        private final TextView tv_content;
        private final ImageView im_cover;
        private final TextView tv_student_num;
        private final TextView tv_new_note;
        private final TextView tv_talk_num;
        private final TextView tv_represent_name;
        private final ImageView im_represent;

        public TopViewHolder(View itemView) {
            super(itemView);
            tv_subjet = (TextView) itemView.findViewById(R.id.tv_subjet);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            im_cover = (ImageView) itemView.findViewById(R.id.im_cover);
            tv_student_num = (TextView) itemView.findViewById(R.id.tv_student_num);
            tv_new_note = (TextView) itemView.findViewById(R.id.tv_new_note);
            tv_talk_num = (TextView) itemView.findViewById(R.id.tv_talk_num);
            tv_represent_name = (TextView) itemView.findViewById(R.id.tv_represent_name);
            im_represent = (ImageView) itemView.findViewById(R.id.im_represent);
        }
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ChapterViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    class SubchapterViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_lesson_positon, tv_courseware, tv_video_count;
        ImageView iv_expand_status;
        RecyclerView recyclerview;

        public SubchapterViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_lesson_positon = (TextView) view.findViewById(R.id.tv_lesson_positon);
            tv_courseware = (TextView) view.findViewById(R.id.tv_courseware);
            iv_expand_status = (ImageView) view.findViewById(R.id.iv_expand_status);
            tv_video_count = (TextView) view.findViewById(R.id.tv_video_count);

            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);

            // The listener is called without a null check, so setOnItemClickListener must be
            // called before a user can tap the courseware label. The position passed is the
            // chapter row's position in getList.
            tv_courseware.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onCoursewareClick(getLayoutPosition());
                }
            });
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_lesson_status;
        TextView tv_name, tv_time, tv_video_sort;
        ImageView im_video_cover;

        public VideoViewHolder(View view) {
            super(view);
            iv_lesson_status = (ImageView) view.findViewById(R.id.iv_lesson_status);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            im_video_cover = (ImageView) view.findViewById(R.id.im_video_cover);
            tv_video_sort = (TextView) view.findViewById(R.id.tv_video_sort);

            // Same rule as the courseware click: a listener must be set before taps. The position
            // indexes the video row in getList.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.videoItemClick(getLayoutPosition());
                }
            });

        }
    }

    class FirstHolder extends RecyclerView.ViewHolder {
        private final TextView tv_name;

        public FirstHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    /**
     * Used for the type-5 placeholder layout. onBindViewHolder has no branch for it, so the layout
     * is shown as inflated.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Formats seconds as zero-padded "mm:ss" with no hour rollover. For example, 59 gives "00:59"
     * and 3600 gives "60:00". Null, zero or negative input gives "".
     */
    public static String getTimeStr(Long time) {
        if (time != null && time > 0) {
            Long min = (time) / 60;
            String minuteStr = min < 10 ? "0" + min : min + "";
            Long sec = time % 60;
            String secStr = sec < 10 ? "0" + sec : sec + "";

            return minuteStr + ":" + secStr;
        }
        return "";
    }


    /**
     * Positions are adapter positions, so the implementer reads the row model from getList at that
     * index.
     */
    public interface onItemClickListener {
        void videoItemClick(int pos);

        void onCoursewareClick(int pos);
    }
}
