/*
 * Binds each PickupModel to a RecyclerView row showing the student name with relation, the relay
 * date, a status text and a collapsible detail area with description, times, teacher name and two
 * photos. Expanded state is stored on each model through isOpen, not on the holder. Tapping the
 * toggle flips that flag and refreshes the row, so the binding below runs again and shows or hides
 * the details. Tapping a photo opens a single-picture preview. The context is cast to Activity
 * there, so the adapter must be built with an Activity context.
 */
package com.hs.jiaobei.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.model.PickupModel;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;

import me.iwf.photopicker.PhotoPreview;

public class PickupRecordAdapter extends BaseAdapter<PickupModel,PickupRecordAdapter.MyViewHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * Kept so the photo click handlers can cast it to an Activity for the preview.
     */
    private Context mContext;

    public PickupRecordAdapter(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false takes layout params from the RecyclerView but leaves attaching
        // the row to the RecyclerView.
        View itemView = mLayoutInflater.inflate(R.layout.item_pickup_record, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final PickupModel pickupModel = getList().get(position);
        holder.tv_pickup_relation_name.setText(pickupModel.getStudentName() + pickupModel.getRelation());
        // Both branches must set visibility and arrow, because a recycled holder may still show
        // the state of the item it held before.
        if(pickupModel.isOpen()){
            holder.ll_pickup_details.setVisibility(View.VISIBLE);
            holder.iv_pickup_arrows.setImageResource(R.drawable.pickup_arrows_up);
        }else{
            holder.ll_pickup_details.setVisibility(View.GONE);
            holder.iv_pickup_arrows.setImageResource(R.drawable.pickup_arrows_down);
        }

        holder.tv_pickup_pick_time.setText("接送日期：" + pickupModel.getRelayDate());
        holder.tv_pickup_status.setText(PickupModel.getStatusStr(pickupModel.getApplyState()));
        // Null fields become empty text so a reused holder never keeps the previous item's text.
        holder.tv_pickup_desc.setText(pickupModel.getContent() == null?"":pickupModel.getContent());
        holder.tv_pickup_apply_for_time.setText(pickupModel.getCreatedOn() == null?"":pickupModel.getCreatedOn());
        holder.tv_pickup_apply_for_time.setText(pickupModel.getCreatedOn() == null?"":pickupModel.getCreatedOn());
        holder.tv_pickup_parent_name.setText(pickupModel.getTeacherName() == null?"":pickupModel.getTeacherName());
        holder.tv_pickup_finish_time.setText(pickupModel.getUpdatedOn() != null?pickupModel.getUpdatedOn():"");

        // A default drawable is passed for each of the two photos, which come from separate URLs.
        ImageLoaderHelper.displayImage(pickupModel.getRelayPicSt(),holder.iv_pickup_picker_head, R.drawable.default_image_in_pickup);
        ImageLoaderHelper.displayImage(pickupModel.getRelayPicEd(),holder.iv_pickup_picker_head_2, R.drawable.default_image_in_pickup);
        holder.iv_pickup_picker_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null URL makes the tap do nothing.
                if(!TextUtils.isEmpty(pickupModel.getRelayPicSt())){
                    PhotoPreview.showSinglePic((Activity) mContext,pickupModel.getRelayPicSt());
                }
            }
        });
        holder.iv_pickup_picker_head_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(pickupModel.getRelayPicEd())){
                    PhotoPreview.showSinglePic((Activity) mContext,pickupModel.getRelayPicEd());
                }
            }
        });

        // The position is captured when the row is bound, and the flag lives on the model, so the
        // state survives scrolling and recycling.
        holder.ll_pickup_toggle_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOpen = pickupModel.isOpen();
                pickupModel.setOpen(!isOpen);
                // Refreshing only this position re-runs onBindViewHolder for it, which applies the
                // new visibility and arrow icon.
                dataSetChangeItemChanged(position);
            }
        });
    }

    /**
     * Looks up every child view once, so binding only sets values and listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        LinearLayout ll_pickup_toggle_details;
        LinearLayout ll_pickup_details;
        TextView tv_pickup_relation_name;
        TextView tv_pickup_pick_time;
        TextView tv_pickup_status;
        TextView tv_pickup_desc;
        TextView tv_pickup_apply_for_time;
        TextView tv_pickup_parent_name;
        TextView tv_pickup_finish_time;
        ImageView iv_pickup_picker_head;
        ImageView iv_pickup_picker_head_2;
        ImageView iv_pickup_arrows;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_pickup_toggle_details = (LinearLayout) itemView.findViewById(R.id.ll_pickup_toggle_details);
            ll_pickup_details = (LinearLayout) itemView.findViewById(R.id.ll_pickup_details);
            tv_pickup_relation_name = (TextView)itemView.findViewById(R.id.tv_pickup_relation_name);
            tv_pickup_pick_time = (TextView)itemView.findViewById(R.id.tv_pickup_pick_time);
            tv_pickup_status = (TextView)itemView.findViewById(R.id.tv_pickup_status);
            tv_pickup_desc = (TextView)itemView.findViewById(R.id.tv_pickup_desc);
            tv_pickup_apply_for_time = (TextView)itemView.findViewById(R.id.tv_pickup_apply_for_time);
            tv_pickup_parent_name = (TextView)itemView.findViewById(R.id.tv_pickup_parent_name);
            tv_pickup_finish_time = (TextView)itemView.findViewById(R.id.tv_pickup_finish_time);
            iv_pickup_picker_head = (ImageView)itemView.findViewById(R.id.iv_pickup_picker_head);
            iv_pickup_picker_head_2 = (ImageView)itemView.findViewById(R.id.iv_pickup_picker_head_2);
            iv_pickup_arrows = (ImageView)itemView.findViewById(R.id.iv_pickup_arrows);
        }
    }

}
