/*
 * Binds pickup records from the base adapter's list into cards. Each card shows the student and
 * relation, status, date, notes, times and teacher name, plus two photos: the start photo, and
 * either the finish photo or an add button when the state is 0. The buttons read the record at the
 * tapped row's layout position. The call button opens the dialer with the parent's phone, and the
 * first photo opens a preview. The second photo previews the finish photo, or, in state 0, starts
 * adding one through the activity's addPic. Adding is allowed only on the record's own date, and
 * only for a user whose real id equals the selected class's head-teacher id, unless the activity
 * reports it was opened from a message.
 */
package com.hs.jiaobei.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.jiaobei.R;
import com.hs.jiaobei.model.PickupModel;
import com.hs.jiaobei.ui.activity.PickupHomeActivity;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.ui.widgets.CustomToast;
import com.lorbera.framework.utils.DateUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ClazzModel;
import com.lorbera.user.model.UserModel;

import me.iwf.photopicker.PhotoPreview;

/**
 * 接送首页
 */
public class PickupHomeAdapter extends BaseAdapter<PickupModel, PickupHomeAdapter.MyViewHolder> {

    /**
     * Typed as PickupHomeActivity so that isFromMsg can be called on it in the click handler.
     */
    private PickupHomeActivity activity;
    private LayoutInflater mLayoutInflater;

    public PickupHomeAdapter(PickupHomeActivity activity) {
        super(activity);
        mLayoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_pickup_home, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every text and both images are set on each bind, so a recycled card keeps nothing from
        // the record it showed before.
        PickupModel model = (PickupModel) getList().get(position);
        //关系名_关系
        holder.tv_pickup_relation_name.setText(model.getStudentName()+model.getRelation());
        //状态
        holder.tv_pickup_status.setText(PickupModel.getStatusStr(model.getApplyState()));
        //日期
        holder.tv_pickup_pick_time.setText("接送日期："+model.getRelayDate());

        //说明
        holder.tv_pickup_desc.setText(model.getContent() == null ? "" : model.getContent());
        //申请时间
        holder.tv_pickup_apply_for_time.setText(model.getCreatedOn() == null ? "" : model.getCreatedOn());
        //申请人名
        holder.tv_pickup_parent_name.setText(model.getTeacherName() == null ? "" : model.getTeacherName());
        //操作时间
        holder.tv_pickup_updated_time.setText(model.getUpdatedOn() != null ? model.getUpdatedOn() : "");
        //申请人头像
        ImageLoaderHelper.displayImage(model.getRelayPicSt(), holder.iv_pickup_picker_head,
                R.drawable.default_image_in_pickup);
        // State 0 shows the add button because no finish photo exists yet. Any other state loads
        // relayPicEd with a square placeholder. The click handler uses the same state test, so the
        // image and the tap action always match.
        if (model.getApplyState() == 0){
            holder.iv_pickup_picker_head_2.setImageResource(R.drawable.msg_publish_add);
        }else {
            ImageLoaderHelper.displayImage(model.getRelayPicEd(), holder.iv_pickup_picker_head_2,
                    R.drawable.default_square_image);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * These field initializers run after super(view) has returned, so itemView is already set
         * when the views are looked up.
         */
        TextView tv_pickup_relation_name = (TextView) itemView.findViewById(R.id.tv_pickup_relation_name);
        TextView tv_pickup_status = (TextView) itemView.findViewById(R.id.tv_pickup_status);
        TextView tv_pickup_pick_time = (TextView) itemView.findViewById(R.id.tv_pickup_pick_time);
        TextView tv_pickup_desc = (TextView) itemView.findViewById(R.id.tv_pickup_desc);
        TextView tv_pickup_apply_for_time = (TextView) itemView.findViewById(R.id.tv_pickup_apply_for_time);
        TextView tv_pickup_parent_name = (TextView) itemView.findViewById(R.id.tv_pickup_parent_name);
        /**
         * This view gets only a click listener, and its text is not set on bind.
         */
        TextView tv_pickup_call = (TextView) itemView.findViewById(R.id.tv_pickup_call);
        TextView tv_pickup_updated_time = (TextView) itemView.findViewById(R.id.tv_pickup_updated_time);
        ImageView iv_pickup_picker_head = (ImageView) itemView.findViewById(R.id.iv_pickup_picker_head);
        ImageView iv_pickup_picker_head_2 = (ImageView) itemView.findViewById(R.id.iv_pickup_picker_head_2);

        public MyViewHolder(View view) {
            super(view);

            //直接打电话
            tv_pickup_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record is looked up by the row's layout position at tap time, not at
                    // bind time. The listener is set once per holder, so this lookup follows the
                    // row through recycling.
                    PickupModel model = (PickupModel) getList().get(getLayoutPosition());
                    diallPhone(mContext, model.getParentPhone());
                }
            });


            //申请时，查看申请时人的图片
            iv_pickup_picker_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupModel model = (PickupModel) getList().get(getLayoutPosition());

                    String relayPicSt = model.getRelayPicSt();
                    // With no start photo path, a tap does nothing.
                    if (!TextUtils.isEmpty(relayPicSt)) {
                        PhotoPreview.showSinglePic((Activity) mContext, relayPicSt);
                    }
                }
            });

            //未接收时添加图片，否则查看完成时的图片
            iv_pickup_picker_head_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupModel model = (PickupModel) getList().get(getLayoutPosition());

                    // State 0 means no finish photo yet, so a tap tries to add one. Any other
                    // state only previews.
                    if (model.getApplyState() == 0){
                        //不是班主任时不可以添加
                       if (!activity.isFromMsg()) {
                          // The user info and selected class are used without null checks, so when
                          // the screen was not opened from a message, both must exist.
                          UserModel userInfo = UserPreferences.getUserInfo();
                          ClazzModel selectClass = UserPreferences.getSelectClass();
                          // If the ids differ, a toast is shown and the handler returns before the
                          // date check.
                          if (!userInfo.getRealUserId().equals(selectClass.getHeadTeacherId())){
                              new CustomToast(mContext).showMessage("您不是班主任，不能操作");
                              return;
                          }
                       }

                       //时间相同的时候才可以操作，且只是当天
                       String relayDate = model.getRelayDate();
                       // The dates are compared as exact strings, so relayDate must use the same
                       // format as getTodayDateStr. A record dated any other day is refused with a
                       // toast.
                       if (!DateUtil.getTodayDateStr().equals(relayDate)){
                           new CustomToast(mContext).showMessage("只能操作当天的申请");
                           return;
                       }

                        ((PickupHomeActivity) mContext).addPic(getLayoutPosition());
                    }else {
                        // In a non-zero state, the preview opens only when a finish photo path
                        // exists.
                        if (!TextUtils.isEmpty(model.getRelayPicEd())) {
                            PhotoPreview.showSinglePic((Activity) mContext, model.getRelayPicEd());
                        }
                    }
                }
            });
        }
    }

    /**
     * 给家长打电话
     */
    public void diallPhone(Context context, String phone) {
        // A null or empty phone shows a toast and returns without opening the dialer.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, "家长没有留电话号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // the user still has to confirm it.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }
}
