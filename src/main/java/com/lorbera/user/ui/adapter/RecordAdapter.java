/*
 * Fills withdrawal-record rows from the base adapter's list, showing the amount, a shortened bank
 * card, the time and a colored state label. onCreateViewHolder inflates a row, and RecordHolder
 * looks up its four text views once. onBindViewHolder reads the model at the given position and
 * fills those views.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.user.R;
import com.lorbera.user.model.SellOffRecordModel;

/**
 * 提现记录
 */
public class RecordAdapter extends BaseAdapter<SellOffRecordModel, RecordAdapter.RecordHolder> {

    public RecordAdapter(Context context) {
        super(context);
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sell_off_record, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        SellOffRecordModel model = getList().get(position);
        // The amount is shown with a leading minus and no formatting; for example, money 50
        // becomes "-50元".
        holder.tv_record_money.setText("-" + model.getMoney() + "元");
        // 银行卡号只显示后四位
        String cardNumber = model.getBankCardNumber() == null ? "" : model.getBankCardNumber();
        String bank = model.getBankOfDeposit() == null ? "" : model.getBankOfDeposit();
        // Only numbers longer than four characters are cut. Bank "ABC" with "12345678" shows
        // "ABC（5678）", "1234" shows "ABC1234" with no brackets, and an empty number shows only the
        // bank.
        holder.tv_record_bank.setText(cardNumber.length() > 4 ? bank + "（" + cardNumber.substring(cardNumber.length() - 4) + "）" : bank + cardNumber);
        holder.tv_record_time.setText(model.getCreatedOn());
        // 0审核中 1已打款 2已驳回
        switch (model.getState()) {
            case 1:
                holder.tv_record_state.setText("已打款");
                holder.tv_record_state.setTextColor(Color.parseColor("#34C26B"));
                break;
            case 2:
                holder.tv_record_state.setText("已驳回");
                holder.tv_record_state.setTextColor(Color.parseColor("#F5475A"));
                break;
            // Any state other than 1 or 2 lands here, so unknown codes are also shown as 审核中 in
            // the pending color.
            default:
                holder.tv_record_state.setText("审核中");
                holder.tv_record_state.setTextColor(Color.parseColor("#FF8A3D"));
                break;
        }
    }

    /**
     * Keeps the row's four text views so that binding does no view lookups.
     */
    class RecordHolder extends RecyclerView.ViewHolder {
        TextView tv_record_money;
        TextView tv_record_bank;
        TextView tv_record_time;
        TextView tv_record_state;

        public RecordHolder(View view) {
            super(view);
            tv_record_money = (TextView) view.findViewById(R.id.tv_record_money);
            tv_record_bank = (TextView) view.findViewById(R.id.tv_record_bank);
            tv_record_time = (TextView) view.findViewById(R.id.tv_record_time);
            tv_record_state = (TextView) view.findViewById(R.id.tv_record_state);
        }
    }
}
