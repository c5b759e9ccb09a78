/*
 * Lists a course directory as one flat RecyclerView list, with chapters, sections and media
 * lessons interleaved in display order. Each LessonDirItemType supplies its own view type, which
 * picks the layout and holder. onBindViewHolder then casts the item to the model that matches that
 * holder and shows its name. A section is shown in dark text when it holds videos and in light
 * grey when it holds none. A tap on any row reports its current layout position through the single
 * onDirItemListener, and the caller looks up the item in getLessonList.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonDirChapterModel;
import com.lorbera.micro.lesson.model.LessonDirItemType;
import com.lorbera.micro.lesson.model.LessonDirUnitModel;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;

import java.util.ArrayList;

/**
 * 课程目录
 */

public class LessonDirVideoAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so no rows are shown until setLessonList is called. It must stay non-null,
     * since the count and the binding read it directly.
     */
    private ArrayList<LessonDirItemType> lessonList =new ArrayList<>();
    private Context context;

    /**
     * Tap callback. It is invoked for chapter, section and video rows alike, with the layout
     * position of the tapped row.
     */
    public interface onDirItemListener{
        void videoClickListener(int pos);
    }

    private onDirItemListener onDirItemListener;

    public LessonDirVideoAdapter(Context context){
        this.context=context;
    }

    public LessonDirVideoAdapter.onDirItemListener getOnDirItemListener() {
        return onDirItemListener;
    }

    public void setOnDirItemListener(LessonDirVideoAdapter.onDirItemListener onDirItemListener) {
        this.onDirItemListener = onDirItemListener;
    }

    public ArrayList<LessonDirItemType> getLessonList() {
        return lessonList;
    }

    /**
     * Replaces the list by reference instead of copying it, then redraws every row. Later edits to
     * the passed list show up only after the next notify call.
     */
    public void setLessonList(ArrayList<LessonDirItemType> lessonList) {
        this.lessonList = lessonList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type decides the row kind, so each model must return the type that
        // matches its class. Binding casts by holder type, so a mismatch throws
        // ClassCastException.
        return lessonList.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       LayoutInflater inflater= LayoutInflater.from(context);
       // Type 0 is a chapter, 1 a section and 2 a media lesson. Any other value falls through to
       // the null return.
       switch (viewType){
           case 0: {
               View view=inflater.inflate(R.layout.item_lesson_dir_chapter,parent,false);
               return new ChapterViewHolder(view);
           }

           case 1: {
               View view = inflater.inflate(R.layout.item_lesson_dir_selction, parent, false);
               return new SubchapterViewHolder(view);
           }

           case 2:{
               View view = inflater.inflate(R.layout.item_lesson_dir_video_child, parent, false);
               return new VideoViewHolder(view);
           }
       }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is cast below according to the holder class chosen for its view type, and
        // exactly one of the three branches applies.
        LessonDirItemType lessonDirItemType=lessonList.get(position);

        // 章
        if(holder instanceof ChapterViewHolder){
            ChapterViewHolder chapterViewHolder=(ChapterViewHolder)holder;
            LessonDirUnitModel lessonDirUnitModel=(LessonDirUnitModel)lessonDirItemType;
            chapterViewHolder.tv_name.setText(lessonDirUnitModel.getName());
        }

        // 节
        if(holder instanceof SubchapterViewHolder){
            SubchapterViewHolder subchapterViewHolder=(SubchapterViewHolder)holder;
            LessonDirChapterModel lessonDirChapterModel =(LessonDirChapterModel)lessonDirItemType;
            subchapterViewHolder.tv_name.setText(lessonDirChapterModel.getName());
            // Example: a section with 2 videos gets dark text, while one with an empty video list
            // gets light grey. getVideoList must not return null.
            if(lessonDirChapterModel.getVideoList().size()>0){
                subchapterViewHolder.tv_name.setTextColor(Color.parseColor("#333333"));
            }else{
                subchapterViewHolder.tv_name.setTextColor(Color.parseColor("#999999"));
            }
        }

        // 媒体课
        if(holder instanceof VideoViewHolder){
            VideoViewHolder videoViewHolder=(VideoViewHolder)holder;
            LessonDirVideoModel lessonDirVideoModel =(LessonDirVideoModel)lessonDirItemType;
            videoViewHolder.tv_name.setText(lessonDirVideoModel.getName());
        }
    }

    @Override
    public int getItemCount() {
        return lessonList.size();
    }


    // 章
    class ChapterViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name;
        public ChapterViewHolder(View itemView) {
            super(itemView);
            tv_name=(TextView)itemView.findViewById(R.id.tv_name);
            // The listener is attached once, when the holder is created. getLayoutPosition is read
            // at tap time, so it stays correct after the holder is recycled for another row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onDirItemListener !=null){
                        onDirItemListener.videoClickListener(getLayoutPosition());
                    }
                }
            });
        }
    }
    // 节
    class SubchapterViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name;
        public SubchapterViewHolder(View itemView) {
            super(itemView);
            this.tv_name=(TextView)itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onDirItemListener !=null){
                        onDirItemListener.videoClickListener(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Media lesson row. Its taps go to the same callback as chapters and sections, so the listener
     * must check the item's type itself.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.tv_name=(TextView)itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onDirItemListener !=null){
                        onDirItemListener.videoClickListener(getLayoutPosition());
                    }
                }
            });
        }
    }

}
