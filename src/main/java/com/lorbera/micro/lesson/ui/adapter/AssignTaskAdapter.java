/*
 * Binds assigned-task records from the base adapter's list into rows of item_task_list, and
 * forwards taps on a row or its more icon to an onItemClickListener. onBindViewHolder fills in the
 * title, the classes, the finished-over-total count, the creation time and a feedback label. It
 * then shows either the description or at most two attachment previews, filled in the fixed order
 * video, image, voice, file. The click handlers call the listener without a null check, so
 * setListener is expected to be called before the user can tap a row.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.AssignTaskMoudel;

public class AssignTaskAdapter extends BaseAdapter<AssignTaskMoudel, AssignTaskAdapter.AssignTaskHolder> {
    private final LayoutInflater inflater;
    /**
     * Both click handlers in AssignTaskHolder call this directly, so it needs to be set before
     * rows are shown.
     */
    private onItemClickListener listener = null;

    public AssignTaskAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void setListener(onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AssignTaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_task_list, parent, false);
        AssignTaskHolder myHolder = new AssignTaskHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(AssignTaskHolder holder, int position) {
        AssignTaskMoudel moudel = getList().get(position);
        holder.tv_title.setText(moudel.getTitle());
        holder.tv_class.setText("已布置给：" + moudel.getClazzNames());
        // The number is concatenated with an empty string so that setText receives text. Passing a
        // bare int would make TextView treat it as a string resource id.
        holder.tv_yet.setText(moudel.getFinishNumber() + "");
        holder.tv_all.setText("/" + moudel.getStudentNumber());
        holder.tv_time.setText(moudel.getCreatedOn());
        // An ifSubmit of 0 shows the "no feedback needed" tag and counts reads. Any other value
        // hides the tag and counts feedback replies.
        if (moudel.getIfSubmit() == 0) {
            holder.tv_issubmit.setText("无需反馈");
            holder.tv_issubmit.setVisibility(View.VISIBLE);
            holder.tv_isSubmit_number.setText("已读：");
        } else {
            holder.tv_issubmit.setVisibility(View.GONE);
            holder.tv_isSubmit_number.setText("已反馈：");
        }
        // Every optional view is hidden first because holders are recycled. Without this reset, a
        // row could keep attachment slots left over from the record it showed before.
        holder.tv_content.setVisibility(View.GONE);
        holder.rl_voice_one.setVisibility(View.GONE);
        holder.rl_voice_two.setVisibility(View.GONE);
        holder.ll_file_one.setVisibility(View.GONE);
        holder.ll_file_two.setVisibility(View.GONE);
        holder.ll_video_one.setVisibility(View.GONE);
        holder.ll_video_two.setVisibility(View.GONE);
        holder.ll_picture.setVisibility(View.GONE);
        holder.im_one.setVisibility(View.GONE);
        holder.im_two.setVisibility(View.GONE);
        // A non-blank description takes priority, and in that case no attachment preview is shown
        // at all.
        if (!StringUtils.isBlank(moudel.getDescription())) {
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_content.setText(moudel.getDescription());
        } else {
            // i counts how many of the two preview slots are already taken. Each later attachment
            // kind runs only while i is below 2.
            int i = 0;
            if (moudel.getVideoList().size() != 0) {
                // One video takes one slot (i becomes 1). Two or more videos fill both slots (i
                // becomes 2), which hides every later kind.
                if (moudel.getVideoList().size() < 2) {
                    i = i + 1;
                    holder.ll_video_one.setVisibility(View.VISIBLE);
                } else if (moudel.getVideoList().size() >= 2) {
                    holder.ll_video_one.setVisibility(View.VISIBLE);
                    holder.ll_video_two.setVisibility(View.VISIBLE);
                    i = 2;
                }
            }
            if (i != 2) {
                if (moudel.getImageList().size() != 0) {
                    // The picture container is shown whenever there is at least one image. Only
                    // im_one and im_two inside it are toggled by the count.
                    holder.ll_picture.setVisibility(View.VISIBLE);
                    // When a video already took one slot, only the first image fits, whatever the
                    // image count. For example, 1 video and 3 images gives ll_video_one plus
                    // im_one, and i reaches 2.
                    if (i == 1) {
                        i = i + 1;
                        holder.im_one.setVisibility(View.VISIBLE);
                        ImageLoaderHelper.displayImage(moudel.getImageList().get(0).getFile_path(), holder.im_one, R.drawable.ico_defpic);
                    } else if (moudel.getImageList().size() < 2) {
                        i = i + 1;
                        holder.im_one.setVisibility(View.VISIBLE);
                        ImageLoaderHelper.displayImage(moudel.getImageList().get(0).getFile_path(), holder.im_one, R.drawable.ico_defpic);
                    } else if (moudel.getImageList().size() >= 2) {
                        holder.im_one.setVisibility(View.VISIBLE);
                        holder.im_two.setVisibility(View.VISIBLE);
                        i = 2;
                        ImageLoaderHelper.displayImage(moudel.getImageList().get(0).getFile_path(), holder.im_one, R.drawable.ico_defpic);
                        ImageLoaderHelper.displayImage(moudel.getImageList().get(1).getFile_path(), holder.im_two, R.drawable.ico_defpic);
                    }
                }
            }
            // Voices follow the same slot rule as images. For example, 0 videos, 1 image and 2
            // voices gives im_one and rl_voice_one only, because the image left one free slot.
            if (i != 2) {
                if (moudel.getVoiceList().size() != 0) {
                    if (i == 1) {
                        i = i + 1;
                        holder.rl_voice_one.setVisibility(View.VISIBLE);
                    } else if (moudel.getVoiceList().size() < 2) {
                        i = i + 1;
                        holder.rl_voice_one.setVisibility(View.VISIBLE);
                    } else if (moudel.getVoiceList().size() >= 2) {
                        holder.rl_voice_one.setVisibility(View.VISIBLE);
                        holder.rl_voice_two.setVisibility(View.VISIBLE);
                        i = 2;
                    }
                }
            }
            // Files are the last kind, so i is no longer updated here. One free slot shows
            // ll_file_one, and two free slots with two or more files show both file views.
            if (i != 2) {
                if (moudel.getFileList().size() != 0) {
                    if (i == 1) {
                        holder.ll_file_one.setVisibility(View.VISIBLE);
                    } else if (moudel.getFileList().size() < 2) {
                        holder.ll_file_one.setVisibility(View.VISIBLE);
                    } else if (moudel.getFileList().size() >= 2) {
                        holder.ll_file_one.setVisibility(View.VISIBLE);
                        holder.ll_file_two.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Caches every child view of a row once so that binding does no lookups. It also attaches the
     * two tap handlers, which report getLayoutPosition at the moment of the tap.
     */
    class AssignTaskHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_isSubmit_number;
        ImageView iv_more;
        TextView tv_content;
        TextView tv_class;
        TextView tv_time;
        TextView tv_yet;
        TextView tv_all;
        TextView tv_issubmit;
        LinearLayout ll_video_one;
        LinearLayout ll_video_two;
        LinearLayout ll_picture;
        ImageView im_one;
        ImageView im_two;
        RelativeLayout rl_voice_one;
        RelativeLayout rl_voice_two;
        LinearLayout ll_file_one;
        LinearLayout ll_file_two;

        public AssignTaskHolder(final View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_isSubmit_number = (TextView) itemView.findViewById(R.id.tv_isSubmit_number);
            iv_more = (ImageView) itemView.findViewById(R.id.iv_more);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_class = (TextView) itemView.findViewById(R.id.tv_class);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_yet = itemView.findViewById(R.id.tv_yet);
            tv_all = itemView.findViewById(R.id.tv_all);
            tv_issubmit = itemView.findViewById(R.id.tv_issubmit);
            ll_video_one = itemView.findViewById(R.id.ll_video_one);
            ll_video_two = itemView.findViewById(R.id.ll_video_two);
            ll_picture = itemView.findViewById(R.id.ll_picture);
            im_one = itemView.findViewById(R.id.im_one);
            im_two = itemView.findViewById(R.id.im_two);
            rl_voice_one = itemView.findViewById(R.id.rl_voice_one);
            rl_voice_two = itemView.findViewById(R.id.rl_voice_two);
            ll_file_one = itemView.findViewById(R.id.ll_file_one);
            ll_file_two = itemView.findViewById(R.id.ll_file_two);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItem(getLayoutPosition());
                }
            });
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // iv_more is passed along, presumably so the listener can anchor a popup to
                    // it.
                    listener.onOption(getLayoutPosition(), iv_more);
                }
            });
        }
    }

    /**
     * onItem reports a plain row tap. onOption reports a tap on the more icon, together with that
     * icon view.
     */
    public interface onItemClickListener {
        void onItem(int position);

        void onOption(int position, View v);
    }
}
