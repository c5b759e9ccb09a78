/*
 * Binds a list of invitable users to rows showing avatar, name and an invite label, and reports
 * row taps to one optional listener. onBindViewHolder reads each InviteModel from the base
 * adapter's list; the label text and its color both depend on whether ifInvite equals the string
 * 1. The click listener is attached once per view holder and resolves the position only when
 * tapped.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.InviteModel;

/**
 * 邀请回答：可邀请的用户列表，已邀请的显示“已邀请”
 */
public class InviteAdapter extends BaseAdapter<InviteModel, InviteAdapter.ItemViewHolder> {

    private OnItemClickListener mOnItemClickListener;

    public InviteAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces any previous listener; passing null turns tap reporting off.
     */
    public void setmOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_invite_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        InviteModel model = getList().get(position);
        ImageLoaderHelper.displayImage(model.getImageUrl(), holder.iv_head, R.drawable.default_user_head);
        holder.tv_name.setText(model.getName());
        // Comparing from the constant side means a null ifInvite counts as not invited instead of
        // throwing.
        boolean invited = "1".equals(model.getIfInvite());
        holder.tv_invite.setText(invited ? "已邀请" : "邀请");
        holder.tv_invite.setTextColor(invited ? 0xFF999999 : 0xFF149EFF);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_invite;

        ItemViewHolder(View view) {
            super(view);
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_invite = (TextView) view.findViewById(R.id.tv_invite);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time because a recycled holder can be bound to
                    // another row; a holder with NO_POSITION, such as one being removed, is
                    // ignored.
                    if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
