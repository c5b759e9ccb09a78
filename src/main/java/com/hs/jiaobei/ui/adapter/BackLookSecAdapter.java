/*
 * Renders detail models as rows of "HH:mm-HH:mm"-style text, using the same row layout and slicing
 * as BackLookFirAdapter. It keeps its own list and its own listener type, so a screen can drive
 * two independent lists. The data flow is the same: setBackList replaces the whole list and
 * refreshes everything, and a tap reports the row's layout position to the registered listener.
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

public class BackLookSecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<BackLookmeDetailModel> backList;
    /**
     * Must be registered before rows become tappable, since the click handler invokes it
     * unconditionally.
     */
    private BackLookSecAdapter.onSecAdapterListener onSecAdapterListener;


    public void setOnSecAdapterListener(BackLookSecAdapter.onSecAdapterListener onSecAdapterListener) {
        this.onSecAdapterListener = onSecAdapterListener;
    }

    public List<BackLookmeDetailModel> getBackList() {
        return backList;
    }

    public void setBackList(List<BackLookmeDetailModel> backList) {
        this.backList = backList;
        // Refreshes every row, because the new list may differ in length and content from the old
        // one.
        notifyDataSetChanged();
    }

    public BackLookSecAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_back_data, parent, false);
        BackLookSecAdapter.BackLookHolder holder = new BackLookSecAdapter.BackLookHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BackLookmeDetailModel model = backList.get(position);
        BackLookSecAdapter.BackLookHolder holder1 = (BackLookSecAdapter.BackLookHolder) holder;
        // substring(11, 16) keeps five characters, such as HH:mm from a yyyy-MM-dd HH:mm:ss value.
        // Shorter strings throw instead of producing text.
        String startTime = model.getStartTime().substring(11, 16);
        String endTime = model.getEndTime().substring(11, 16);
        holder1.tv_time.setText(startTime + "-" + endTime);
    }

    @Override
    public int getItemCount() {
        // This has no null guard, so the list has to be supplied before the adapter is attached.
        return backList.size();
    }

    public interface onSecAdapterListener {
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
                    // The position comes from the current layout, so it indexes backList as it
                    // stood at the last bind.
                    onSecAdapterListener.onBackLookListener(getLayoutPosition());
                }
            });
        }
    }
}
