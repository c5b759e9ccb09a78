/*
 * Shows students as rows of a round avatar and a name, loaded from a raw list supplied through
 * setList. Each item is cast to TaskDetailsMoudel.ClazzListBean.NofinishStudentsBean when bound,
 * and Glide loads its image URL into a circle-cropped ImageView with ic_boy shown while loading,
 * on error and for a null URL.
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

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberHolder> {


    private final LayoutInflater inflater;
    private MemberClick memberClick;

    public MemberClick getMemberClick() {
        return memberClick;
    }

    public void setMemberClick(MemberClick memberClick) {
        this.memberClick = memberClick;
    }

    /**
     * The context is kept for Glide requests in onBindViewHolder, and the inflater is built once
     * from it for every holder.
     */
    public MemberAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View view= inflater.inflate(R.layout.item_micro_member,parent,false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
      // Every element of the raw list must be a NofinishStudentsBean; any other element type
      // throws ClassCastException when its row is bound.
      TaskDetailsMoudel.ClazzListBean.NofinishStudentsBean bean  = (TaskDetailsMoudel.ClazzListBean.NofinishStudentsBean) list.get(position);
      // ic_boy is used as the placeholder during loading, as the error image, and as the fallback
      // when the URL is null. Every row therefore shows a round avatar even without a photo.
      RequestOptions options=RequestOptions.circleCropTransform().placeholder(R.drawable.ic_boy)
              .error(R.drawable.ic_boy)
              .fallback(R.drawable.ic_boy);
        Glide.with(context).load(bean.getImageUrl()).apply(options).into(holder.im_head);
        holder.tv_name.setText(bean.getName());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Starts empty, so the adapter shows no rows until setList supplies data.
     */
    ArrayList list=new ArrayList();
    private Context context;
    /**
     * Stores the caller's list by reference and does not notify the adapter, so the caller must
     * call notifyDataSetChanged afterwards.
     */
    public void setList(ArrayList list) {

        this.list = list;
    }

    class MemberHolder extends RecyclerView.ViewHolder {
        private final ImageView im_head;
        private final TextView tv_name;

        public MemberHolder(View itemView) {
            super(itemView);
            im_head = (ImageView) itemView.findViewById(R.id.im_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public interface MemberClick{
        void onMemberClick(int pos);
    }
}
