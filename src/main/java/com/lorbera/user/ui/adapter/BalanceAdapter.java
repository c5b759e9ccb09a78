/*
 * Binds balance history records from the inherited list into item_balance rows, one BalanceHolder
 * per row. Each row shows the product type, a signed amount in yuan, an order number and the time.
 * Records whose state is 2 are shown as outgoing, with a minus sign and a withdrawal-number label.
 * Every other state is shown as incoming.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.user.R;
import com.lorbera.user.model.BalanceModel;

public class BalanceAdapter extends BaseAdapter<BalanceModel,BalanceAdapter.BalanceHolder> {

    public BalanceAdapter(Context context) {
        super(context);
    }


    @Override
    public BalanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_balance,parent,false);
        return new BalanceHolder(view);
    }

    @Override
    public void onBindViewHolder(BalanceHolder holder, int position) {
        BalanceModel model = getList().get(position);
        holder.tv_isincome.setText(model.getProductType());
        // State 2 is the only outgoing case. For example, a price of 50 gives "-50元" with the
        // labelled order number, while state 1 or any other value gives "+50元" and the bare order
        // number.
        if(model.getState() == 2){
            holder.tv_water.setText("-"+model.getPrice()+"元");
            holder.tv_ordernumber.setText("提现单号："+model.getOrderNumber());
        }else{
            holder.tv_water.setText("+"+model.getPrice()+"元");
            holder.tv_ordernumber.setText(model.getOrderNumber());
        }
        holder.tv_time.setText(model.getTime());
    }

    /**
     * Holds the four text views, looked up once from the inflated row so that binding does not
     * repeat findViewById.
     */
    class BalanceHolder extends RecyclerView.ViewHolder{
        TextView tv_water;
        TextView tv_ordernumber;
        TextView tv_time;
        TextView tv_isincome;

        public BalanceHolder(View view) {
            super(view);
            tv_water = (TextView)view.findViewById(R.id.tv_water);
            tv_ordernumber = (TextView)view.findViewById(R.id.tv_ordernumber);
            tv_time = (TextView)view.findViewById(R.id.tv_time);
            tv_isincome = (TextView)view.findViewById(R.id.tv_isincome);
        }
    }
}
