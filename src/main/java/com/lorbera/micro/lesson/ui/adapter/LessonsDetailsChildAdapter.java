/*
 * Shows one chapter's videos as rows with a name, a cover image, and either a formatted duration
 * or a no-video placeholder. The video list is passed into the constructor and held by reference.
 * Each row tap reports its position to one OnItemClickListener. getTimeStr turns a second count
 * into a minutes:seconds string for the duration text.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonDirVideoModel;

import java.util.List;

public class LessonsDetailsChildAdapter extends RecyclerView.Adapter<LessonsDetailsChildAdapter.ItemViewHolder> {
    private String TAG = LessonsDirChildAdapter.class.getSimpleName() + "_";

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * The list given by the caller is used directly for counting and binding, so the caller must
     * keep it non-null.
     */
    private List<LessonDirVideoModel> modelList;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public LessonsDetailsChildAdapter(Context context, List<LessonDirVideoModel> modelList) {
        TLog.i(TAG, "LessonsDirChildAdapter()");
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.modelList = modelList;
    }

    public List<LessonDirVideoModel> getModelList() {
        return modelList;
    }

    public void setModelList(List<LessonDirVideoModel> modelList) {
        this.modelList = modelList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_lesson_details_subchapter_child, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        LessonDirVideoModel model = modelList.get(position);
        // Logs the cover URL on every bind.
        Log.d(TAG, "onBindViewHolder: " + model.getVideoImage());
        holder.tv_name.setText(model.getName());
        // The cover URL, the target view and a default drawable go to ImageLoaderHelper together.
        ImageLoaderHelper.displayImage(model.getVideoImage(), holder.im_video_cover,R.drawable.ico_defpic);
        // An empty or null video URL decides the row state: placeholder text instead of a
        // duration, and a status icon that stays hidden but keeps its space.
        if (TextUtils.isEmpty(model.getVideoUrl())) {
            holder.tv_time.setText("暂无视频");
            holder.iv_lesson_status.setVisibility(View.INVISIBLE);
        } else {
            // A null or non-positive duration gives an empty string from getTimeStr, so the time
            // text is blank in that case.
            holder.tv_time.setText(getTimeStr(model.getVideoTime()));
            holder.iv_lesson_status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the list given to the constructor or setModelList is
        // null.
        return modelList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_lesson_status;
        TextView tv_name;
        TextView tv_time;
        ImageView im_video_cover;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_lesson_status = itemView.findViewById(R.id.iv_lesson_status);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            im_video_cover=itemView.findViewById(R.id.im_video_cover);
            // The whole row is the click target. The position is read at tap time through
            // getLayoutPosition.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * 时间转换字符串
     * 秒 -> 分:秒
     */
    public static String getTimeStr(Long time) {
        // Null, zero and negative values all give an empty string rather than "00:00".
        if (time == null || time <= 0) {
            return "";
        }
        // wan is whole minutes. There is no hour part, so 3725 seconds gives "62:05".
        long wan = time / 60;
        String wanStr;
        // Values under 10 get a leading zero, so the minutes part is always at least two digits.
        if (wan < 10) {
            wanStr = "0" + wan;
        } else {
            wanStr = wan + "";
        }
        // qian is the leftover seconds, always 0 to 59 here because time is positive.
        long qian = time % 60;
        String qianStr;
        if (qian < 10) {
            qianStr = "0" + qian;
        } else {
            qianStr = qian + "";
        }
        // For 125 seconds: wan 2 becomes "02" and qian 5 becomes "05", giving "02:05".
        return wanStr + ":" + qianStr;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
