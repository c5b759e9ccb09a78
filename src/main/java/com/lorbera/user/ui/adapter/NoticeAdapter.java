/*
 * Renders notice rows from NoticeAndMsgModel items in one of two layouts: item_notice_search when
 * built from an Activity with isSearch true, otherwise item_notice. Binding fills in the
 * publisher, role, time and content, shows or hides the title, unread marker, read counter and
 * attachment icon, and wires a delete button that calls back to the owning TabNoticeFragment. Only
 * the fragment constructor sets that fragment, so delete taps do nothing in adapters built from an
 * Activity. Row taps go through the optional OnItemClickListener.
 */
package com.lorbera.user.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.model.NoticeAndMsgModel;
import com.lorbera.user.ui.fragment.TabNoticeFragment;

public class NoticeAdapter extends BaseAdapter<NoticeAndMsgModel, NoticeAdapter.MyViewHolder> {
    private String TAG = "NoticeAdapter";
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Set only by the fragment constructor; it is null when the adapter is built from an Activity.
     */
    private TabNoticeFragment fragment;
    /**
     * Decides the layout in onCreateViewHolder and whether a delete listener is attached; it is
     * false when the adapter is built from a fragment.
     */
    private boolean isSearch;

    public NoticeAdapter(Activity context, Boolean isSearch) {
        super(context);
        this.isSearch = isSearch;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Fragment-owned mode: isSearch keeps its default of false, so rows use item_notice and get a
     * delete handler.
     */
    public NoticeAdapter(TabNoticeFragment context) {
        super(context.getContext());
        this.fragment = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public NoticeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout, fixed at construction, so no view types are needed.
        int layoutId = isSearch ? R.layout.item_notice_search : R.layout.item_notice;
        View view = mLayoutInflater.inflate(layoutId, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NoticeAdapter.MyViewHolder holder, final int position) {
        NoticeAndMsgModel noticeAndMsgModel = getList().get(position);
        ImageLoaderHelper.displayImage(noticeAndMsgModel.getImageUrl(), holder.iv_user_head,R.drawable.default_user_head);
        // A null nickname or role becomes empty text, so a recycled row does not keep the previous
        // row's values.
        holder.tv_publisher.setText(noticeAndMsgModel.getNickName()==null ? "" : noticeAndMsgModel.getNickName());
        holder.tv_role.setText(noticeAndMsgModel.getRoleInfo()==null ? "" : noticeAndMsgModel.getRoleInfo());
        String title = noticeAndMsgModel.getTitle();
        // TextUtils.isEmpty treats both null and "" as empty. The else branch restores visibility
        // because an earlier row may have hidden this holder's title.
        if (TextUtils.isEmpty(title)){
            holder.tv_notice_title.setVisibility(View.GONE);
        }else {
            holder.tv_notice_title.setText(title);
            holder.tv_notice_title.setVisibility(View.VISIBLE);
        }

        holder.tv_time.setText(noticeAndMsgModel.getCreatedOn() != null ? noticeAndMsgModel.getCreatedOn() : "");
        // Null content shows the fixed placeholder text instead of an empty line.
        holder.tv_notice_content.setText(noticeAndMsgModel.getContent() == null ? "<无描述>" : noticeAndMsgModel.getContent());
        Integer ifRead = noticeAndMsgModel.getIf_read();
       // The new marker shows when if_read is null or 0; any other value hides it.
       if (ifRead==null || ifRead==0){
           holder.iv_notice_new.setVisibility(View.VISIBLE);
       }else {
           holder.iv_notice_new.setVisibility(View.GONE);
       }
        Integer totalCount = noticeAndMsgModel.getTotalCount();
        // A null or zero total hides the counter. For example, readCount 3 with totalCount 10
        // shows "3人已读/10". INVISIBLE keeps the counter's space in the layout, unlike the GONE used
        // for the other views.
        if (totalCount != null && totalCount != 0) {
            holder.tv_read_count.setVisibility(View.VISIBLE);
            holder.tv_read_count.setText(noticeAndMsgModel.getReadCount() + "人已读/" + totalCount);
        } else {
            holder.tv_read_count.setVisibility(View.INVISIBLE);
        }
        Integer ifFile = noticeAndMsgModel.getIfFile();
        // Only an ifFile value of 1 shows the attachment icon; null or any other value hides it.
        if (ifFile != null && ifFile == 1) {
            holder.iv_has_accessory.setVisibility(View.VISIBLE);
        } else {
            holder.iv_has_accessory.setVisibility(View.GONE);
        }

        // Search mode attaches no delete listener. Otherwise the fragment receives the position
        // captured when this row was bound.
        if (!isSearch) {
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment != null)
                        fragment.deleteMessage(position);
                }
            });
        }
    }

    /**
     * Caches all row views. The click listener is attached to ll_item, not to the root view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        LinearLayout ll_item;
        ImageView iv_user_head;
        TextView tv_publisher, tv_role;
        TextView tv_time, tv_notice_content;
        TextView tv_notice_title, tv_read_count, tv_delete;
        ImageView iv_has_accessory;
        View iv_notice_new;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_item = (LinearLayout) this.itemView.findViewById(R.id.ll_item);
            iv_user_head = (ImageView) this.itemView.findViewById(R.id.iv_user_head);
            iv_notice_new = this.itemView.findViewById(R.id.iv_notice_new);
            tv_publisher = (TextView) this.itemView.findViewById(R.id.tv_notice_teacher_publisher);
            tv_role = (TextView) this.itemView.findViewById(R.id.tv_notice_publisher_role);
            iv_has_accessory = (ImageView) this.itemView.findViewById(R.id.iv_has_accessory);
            tv_time = (TextView) this.itemView.findViewById(R.id.tv_notice_time_1);
            tv_notice_title = (TextView) this.itemView.findViewById(R.id.tv_notice_title);
            tv_notice_content = (TextView) this.itemView.findViewById(R.id.tv_notice_content);
            tv_read_count = (TextView) this.itemView.findViewById(R.id.tv_read_count);
            tv_delete = (TextView) this.itemView.findViewById(R.id.tv_notice_delete);
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap is ignored.
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }


    /**
     * 定义点击接口类
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

    }
}
