/*
 * Binds points records from the inherited list into item_kmoney rows, each showing a signed count,
 * the action name and the time. A record with state 2 is shown as spent, with a minus sign. Any
 * other state is shown as earned, with a plus sign.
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
import com.lorbera.user.model.KmoneyModel;

/**
 *
 * 积分
 */
public class KmoneyAdapter extends BaseAdapter<KmoneyModel,KmoneyAdapter.KmoneyHolder> {

    public KmoneyAdapter(Context context) {
        super(context);
    }


    @Override
    public KmoneyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_kmoney,parent,false);
        return new KmoneyHolder(view);
    }

    @Override
    public void onBindViewHolder(KmoneyHolder holder, int position) {
        KmoneyModel model = getList().get(position);
        // For example, a price of 10 shows "-10个" when the state is 2 and "+10个" for any other
        // state.
        if(model.getState() ==2){
            holder.tv_kmoney_water.setText("-"+model.getPrice()+"个");
        }else{
            holder.tv_kmoney_water.setText("+"+model.getPrice()+"个");
        }

        holder.tv_action_name.setText(model.getProductType());
        holder.tv_time.setText(model.getTime());
    }

    /**
     * Caches the three row text views, found once when the holder is created.
     */
    class KmoneyHolder extends RecyclerView.ViewHolder{
        TextView tv_kmoney_water;
        TextView tv_action_name;
        TextView tv_time;

        public KmoneyHolder(View view) {
            super(view);
            tv_kmoney_water = (TextView)view.findViewById(R.id.tv_kmoney_water);
            tv_action_name = (TextView)view.findViewById(R.id.tv_action_name);
            tv_time = (TextView)view.findViewById(R.id.tv_time);
        }
    }
}
