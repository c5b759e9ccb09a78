/*
 * Shows a list of finished students as rows with a circular Glide avatar and a name, and reports
 * row taps by layout position to an optional FinClick. The list is a raw ArrayList replaced
 * through setList, and each element is cast to FinishStudentsBean when bound. setList only swaps
 * the reference, so the caller is expected to notify the adapter afterwards.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.TaskDetailsMoudel;

import java.util.ArrayList;

public class FinMemberAdapter extends RecyclerView.Adapter<FinMemberAdapter.MemberHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setList supplies data.
     */
    ArrayList list = new ArrayList<>();
    private final LayoutInflater inflater;
    private Context context;
    private FinClick finClick;

    public FinMemberAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public FinClick getFinClick() {
        return finClick;
    }

    public void setFinClick(FinClick finClick) {
        this.finClick = finClick;
    }

    public void setList(ArrayList list) {
        this.list = list;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_micro_member, parent, false);
        MemberHolder myHolder = new MemberHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        // Every element must be a FinishStudentsBean; any other element type fails this cast with
        // a ClassCastException.
        TaskDetailsMoudel.ClazzListBean.FinishStudentsBean data = (TaskDetailsMoudel.ClazzListBean.FinishStudentsBean) list.get(position);
        // The same default avatar is used while loading, on a load error and for a null URL. This
        // means a recycled row never keeps the previous student's face.
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.ic_boy)        // 占位图
                .error(R.drawable.ic_boy)        // 异常占位图
                .fallback(R.drawable.ic_boy);        //url为空的时候,显示的图片
        Glide.with(context).
                load(data.getImageUrl())
                .apply(options)
                .into(holder.im_head);
        holder.tv_name.setText(data.getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MemberHolder extends RecyclerView.ViewHolder {
        private final ImageView im_head;
        private final TextView tv_name;

        public MemberHolder(View view) {
            super(view);
            im_head = view.findViewById(R.id.im_head);
            tv_name = view.findViewById(R.id.tv_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional, and taps are dropped while none is set.
                    if (finClick != null) {
                        finClick.onFinClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface FinClick {
        void onFinClick(int position);
    }
}
