/*
 * Renders lesson purchase orders, one row per LessonOrderModel, taken from the list that the
 * framework BaseAdapter keeps and exposes through getList. Each row shows the order code and the
 * buyer behind fixed labels meaning order number and buyer, plus the purchase type and the
 * purchase time.
 */
package com.lorbera.micro.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.micro.lesson.R;
import com.lorbera.micro.lesson.model.LessonOrderModel;

public class LessonOrderAdapter extends BaseAdapter<LessonOrderModel, LessonOrderAdapter.ItemViewHolder> {

    private Context mContext;

    public LessonOrderAdapter(Context context) {
        super(context);
        mContext = context;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_lesson_order, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // position indexes straight into getList(), so that list must not change without the
        // adapter being notified.
        LessonOrderModel model=getList().get(position);

        // String concatenation turns a null code or name into the text null after the label. The
        // type and time below fall back to an empty string instead.
        holder.tv_code.setText("订单编号："+model.getOrderCode());
        holder.tv_name.setText("购买人："+model.getStudentName());
        holder.tv_type.setText(model.getBuyType()==null?"":model.getBuyType());
        holder.tv_time.setText(model.getBuyTime()!=null?model.getBuyTime():"");
    }



    /**
     * Caches the four text views once per inflated row, so binding needs no view lookups.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_code;
        TextView tv_name;
        TextView tv_type;
        TextView tv_time;
        public ItemViewHolder(View view) {
            super(view);
            tv_code=(TextView)view.findViewById(R.id.tv_code);
            tv_name=(TextView)view.findViewById(R.id.tv_name);
            tv_type=(TextView)view.findViewById(R.id.tv_type);
            tv_time=(TextView)view.findViewById(R.id.tv_time);

        }
    }
}
