/*
 * Shows notices or messages from the inherited list, each row with a title, time, content and an
 * unread badge. Row taps and delete taps are forwarded to a single OnItemClickListener. The click
 * handlers are attached once per holder and report getAdapterPosition at tap time, so the listener
 * gets the row's current position. The listener decides what opening or deleting means; the
 * adapter itself does not change the list.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.user.R;
import com.lorbera.user.model.NoticeAndMsgModel;

public class MsgListAdapter extends BaseAdapter<NoticeAndMsgModel, MsgListAdapter.MyViewHolder> {
    private String TAG = "MsgListAdapter";
    /**
     * This field holds the same context object that is passed to super.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener=null;
    public MsgListAdapter(Context mContext){
        super(mContext);
        this.mContext=mContext;
        this.mLayoutInflater=LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mLayoutInflater.inflate(R.layout.item_msg, parent, false);
        return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NoticeAndMsgModel model = (NoticeAndMsgModel)getList().get(position);
        holder.tv_msg_title.setText(model.getTitle()==null?"":model.getTitle());
        holder.tv_msg_time.setText(model.getCreatedOn()==null?"":model.getCreatedOn());
        holder.tv_msg_desc.setText(model.getContent()==null?"":model.getContent());
        // A missing flag counts as unread, so the new-item badge shows for null or 0 and hides for
        // any other value, such as 1.
        Integer if_read = model.getIf_read();
        if(null==if_read || if_read==0){
            holder.iv_notice_new.setVisibility(View.VISIBLE);
        }else {
            holder.iv_notice_new.setVisibility(View.GONE);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_msg_title;
        TextView tv_msg_time;
        TextView tv_msg_desc;
        TextView tv_delete;
        ImageView iv_notice_new;
        LinearLayout ll_msg_item;

        public MyViewHolder(View view) {
            super(view);
            ll_msg_item=(LinearLayout) itemView.findViewById(R.id.ll_msg_item);
            tv_msg_title = (TextView) itemView.findViewById(R.id.tv_msg_title);
            tv_msg_time = (TextView) itemView.findViewById(R.id.tv_msg_time);
            tv_msg_desc = (TextView) itemView.findViewById(R.id.tv_msg_desc);
            tv_delete=(TextView)itemView.findViewById(R.id.tv_notice_delete);
            iv_notice_new=(ImageView)itemView.findViewById(R.id.iv_notice_new);
            // Tapping the row body and tapping tv_delete report to separate callbacks. If no
            // listener is set, both taps do nothing.
            ll_msg_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener!=null){
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is pending removal, and that value is passed on unchanged.
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
            tv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onItemDelete(getAdapterPosition());
                    }
                }
            });

        }
    }
    /**
     * The owner implements this: onItemClick handles opening a row and onItemDelete handles the
     * delete button, and both receive the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos);
        void onItemDelete(int pos);
    }

}
