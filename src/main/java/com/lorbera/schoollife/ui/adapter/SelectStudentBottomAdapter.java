/*
 * Shows each student in the given list as a name and avatar row from item_student_bottom.
 * ease_default_avatar is passed to the image load for each avatar.
 */
package com.lorbera.schoollife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.schoollife.R;
import com.lorbera.schoollife.model.AvailableStudentModel;

import java.util.ArrayList;
import java.util.List;

public class SelectStudentBottomAdapter extends RecyclerView.Adapter<SelectStudentBottomAdapter.BottomViewHolder> {
    /**
     * Starts empty, so the adapter reports zero items until setList is called.
     */
    private List<AvailableStudentModel> mSelectList = new ArrayList<>();
    private Context mContext;

    public SelectStudentBottomAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the caller's list as given and does not notify, so the caller must trigger a refresh
     * after setting or changing it. The list must not be null, since getItemCount calls size on
     * it.
     */
    public void setList(List<AvailableStudentModel> list) {
        this.mSelectList = list;
    }

    @Override
    public BottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_student_bottom, parent, false);
        BottomViewHolder bottomViewHolder = new BottomViewHolder(view);
        return bottomViewHolder;
    }

    @Override
    public void onBindViewHolder(BottomViewHolder holder, int position) {
        AvailableStudentModel studentModel = mSelectList.get(position);
        holder.name.setText(studentModel.getName());
        ImageLoaderHelper.displayImage(studentModel.getImage(), holder.avatar, R.drawable.ease_default_avatar);
    }

    @Override
    public int getItemCount() {
        return mSelectList.size();
    }

    class BottomViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView avatar;

        public BottomViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
        }
    }
}
