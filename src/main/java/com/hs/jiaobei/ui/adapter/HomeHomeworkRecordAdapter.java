/*
 * Binds a list of homework records into RecyclerView rows that show subject, type label, title,
 * assigned and due dates, and a completion status with a matching color. The caller supplies the
 * list through setList and may set a click listener. onBindViewHolder reads each record and
 * formats it with the private helpers. Each holder caches its row views and forwards taps to the
 * listener by layout position.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.model.HomeworkModel;
import com.lorbera.framework.utils.CrashReportUtil;

import java.util.List;

public class HomeHomeworkRecordAdapter extends   RecyclerView.Adapter<HomeHomeworkRecordAdapter.MyViewHolder> {
    private List<HomeworkModel> listHomework;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener = null;


    public HomeHomeworkRecordAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the reference and does not notify the RecyclerView, so the caller must refresh
     * the adapter after replacing the list. Until a list is set, getItemCount reports zero rows.
     */
    public void setList(List<HomeworkModel> list) {
        this.listHomework = list;
    }

    /**
     * Requires a list to be set and position to lie within it.
     */
    public HomeworkModel getItem(int position) {
        return listHomework.get(position);
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public   interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public HomeHomeworkRecordAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_home_homework_record, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeHomeworkRecordAdapter.MyViewHolder holder, int position) {
        HomeworkModel homeworkModel = listHomework.get(position);
        // A null subject or title shows a fixed placeholder text instead.
        holder.tvSubject.setText(null == homeworkModel.getSubject_name() ? "科目无" : homeworkModel.getSubject_name());

        holder.tvType.setText(getTypeTxt(homeworkModel.getArrange_type()));

        holder.tvTitle.setText(null == homeworkModel.getArrange_title() ? "标题无" : homeworkModel.getArrange_title());

        holder.tvTime.setText(getTimeString(homeworkModel));
        holder.tvStatus.setText(getStatus(homeworkModel.getIf_finish()));
        holder.tvStatus.setTextColor(getStatusTextColor(homeworkModel.getIf_finish()));

        // The first row gets its own background drawable. Both branches set a drawable because
        // holders are recycled, and a reused first-row view would otherwise keep that background
        // at another position.
        if (position == 0) {
            holder.itemView.setBackgroundResource(R.drawable.border_home_m_at_shool_f);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.border_home_m_at_shool);
        }

        // Visibility is set in both branches for the same reason: a recycled holder may carry the
        // state of another record.
        if (homeworkModel.getSubmit_mode() == 1) {
            //允许上传照片方式提交
            holder.tvSubmitType.setVisibility(View.VISIBLE);
        } else {
            holder.tvSubmitType.setVisibility(View.GONE);
        }
    }

    /**
     * Values 1, 2 and 3 each get their own label, and any other non-null value, such as 0 or 4,
     * gets the default label. A null type is reported to the crash reporter as a caught exception
     * and shown as a placeholder, so binding does not fail on it.
     */
    private String getTypeTxt(Integer showType) {
        if(showType == null){
            CrashReportUtil.postCatchedException("arrange_type == null");
            return "类型无";
        }
        switch (showType) {
            case 1:
                return "课本作业";
            case 2:
                return "精选练习";
            case 3:
                return "自定义";
            default:
                return "寒假作业";
        }
    }

    @Override
    public int getItemCount() {
        return null == listHomework ? 0 : listHomework.size();
    }

    /**
     * Builds one line of the form "<create date> 布置 | <end date> 截止", with the dates inserted as
     * the model returns them.
     */
    private String getTimeString(HomeworkModel homeworkModel) {
        StringBuffer sb = new StringBuffer();
        sb.append(homeworkModel.getCreate_date()).append(" 布置").append(" | ").append(homeworkModel.getEnd_date()).append(" 截止");
        return sb.toString();
    }

    /**
     * A null or zero flag counts as unfinished, and any other value, for example 1, counts as
     * finished. getStatusTextColor applies the same test, so text and color always agree.
     */
    private String getStatus(Integer ifFinish) {
        if(null == ifFinish || 0 ==  ifFinish){
            return "未完成";
        }else{
            return "已完成";
        }
    }

    private int getStatusTextColor(Integer ifFinish) {
        int status = R.color.homework_status_un_finish;
        if(null != ifFinish && 0 !=  ifFinish){
            status = R.color.homework_status_finish;
        }
        // Resolves the resource id into an actual color int, because setTextColor takes a color
        // value.
        return mContext.getResources().getColor(status);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubject;
        TextView tvType;
        TextView tvStatus;
        TextView tvTitle;
        TextView tvTime;
        TextView tvSubmitType;

        public MyViewHolder(View view) {
            super(view);
            tvSubject = (TextView) view.findViewById(R.id.tv_item_homework_subject);
            tvType = (TextView) view.findViewById(R.id.tv_item_homework_type);
            tvStatus = (TextView) view.findViewById(R.id.tv_item_homework_status);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_homework_title);
            tvTime = (TextView) view.findViewById(R.id.tv_item_homework_time);
            tvSubmitType = (TextView) view.findViewById(R.id.tv_item_homework_submit_type);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // getLayoutPosition is read at tap time, so the listener gets the row's
                        // current index even after the holder has been reused.
                        int position = getLayoutPosition();
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

}
