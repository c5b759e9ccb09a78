/*
 * Renders the message-type menu from a list it is given. Each row loads the type's icon through
 * ImageLoaderHelper with a default square image and shows the type name. The count badge is shown
 * only for a positive count, and a divider is drawn only on inner rows. Row taps go to an optional
 * OnItemClickListener along with the adapter position.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.model.MsgTypeModel;

import java.util.List;

public class MsgMenuAdapter extends RecyclerView.Adapter<MsgMenuAdapter.ItemViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * The caller's list is used directly for the item count and for binding.
     */
    private List<MsgTypeModel> msgTypes;
    public MsgMenuAdapter(Context context, List<MsgTypeModel> msgTypes) {
        this.mContext = context;
        this.msgTypes = msgTypes;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_msg_menu, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        MsgTypeModel type = msgTypes.get(position);
        ImageLoaderHelper.displayImage(type.getIcon(),holder.iv_msg_type_icon, R.drawable.default_square_image);
        holder.tv_msg_type_name.setText(type.getTypeName()==null?"":type.getTypeName());
        Integer num = type.getCount();
        // Null, zero and negative counts all hide the badge. For example, a count of 3 shows it
        // and a count of 0 hides it.
        if(null==num || num<=0){
            holder.tv_msg_num.setVisibility(View.GONE);
        }else {
            holder.tv_msg_num.setVisibility(View.VISIBLE);

        }
        // The first and last rows hide the divider. With five types, rows 1 to 3 show it; with a
        // single row, which is both first and last, no divider is shown.
        if(position ==0 || position==msgTypes.size() -1){
            holder.view_msg_line.setVisibility( View.GONE);
        }else {
            holder.view_msg_line.setVisibility( View.VISIBLE);
        }
    }
    @Override
    public int getItemCount() {
        return msgTypes.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_msg_type_name;
        TextView tv_msg_num;
        ImageView iv_msg_type_icon;
        View view_msg_line;

        public ItemViewHolder(View view) {
            super(view);
            tv_msg_type_name = (TextView) view.findViewById(R.id.tv_msg_type_name);
            tv_msg_num = (TextView) view.findViewById(R.id.tv_msg_num);
            iv_msg_type_icon = (ImageView) view.findViewById(R.id.iv_msg_type_icon);
            view_msg_line = (View) view.findViewById(R.id.view_msg_line);
            // The listener field is read at tap time, so a listener set after the holders were
            // created still receives taps.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

}
