/*
 * Shows a list of time ranges, one row per detail model, each printed as "start-end" clock text
 * cut from fixed character positions of the model's start and end strings. The owner hands over
 * the list through setBackList, which swaps the reference and triggers a full refresh. The owner
 * also registers a listener that receives the position of the tapped row.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.model.BackLookmeDetailModel;

import java.util.List;

public class BackLookFirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<BackLookmeDetailModel> backList;
    /**
     * Has to be set before any row can be tapped, because the click handler calls it directly with
     * no null check.
     */
    private onFirAdapterListener onFirAdapterListener;

    public void setOnFirAdapterListener(BackLookFirAdapter.onFirAdapterListener onFirAdapterListener) {
        this.onFirAdapterListener = onFirAdapterListener;
    }

    public List<BackLookmeDetailModel> getBackList() {
        return backList;
    }

    public void setBackList(List<BackLookmeDetailModel> backList) {
        this.backList = backList;
        notifyDataSetChanged();
    }

    public BackLookFirAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_back_data, parent, false);
        BackLookHolder holder = new BackLookHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BackLookmeDetailModel model = backList.get(position);
        BackLookHolder holder1 = (BackLookHolder) holder;
        // Takes characters 11 to 15. For a value laid out as yyyy-MM-dd HH:mm:ss this yields
        // HH:mm, so a row reads like 08:30-09:15. A string shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        String startTime = model.getStartTime().substring(11, 16);
        String endTime = model.getEndTime().substring(11, 16);
        holder1.tv_time.setText(startTime + "-" + endTime);
    }

    @Override
    public int getItemCount() {
        // backList is read with no null check, so setBackList must run before the RecyclerView
        // first asks for the item count.
        return backList.size();
    }

    public interface onFirAdapterListener {
        void onBackLookListener(int postion);
    }

    class BackLookHolder extends RecyclerView.ViewHolder {

        TextView tv_time;

        public BackLookHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the row's position in the current layout, which is its index in
                    // backList after the last refresh.
                    onFirAdapterListener.onBackLookListener(getLayoutPosition());
                }
            });
        }


    }
}
