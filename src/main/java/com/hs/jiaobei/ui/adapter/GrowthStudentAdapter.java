/*
 * Shows a list of students, each with an avatar and a name followed by the student number. A
 * registered listener receives the position of the tapped row. Unlike GrowthEditAdapter, setList
 * refreshes the view itself, and a missing list simply yields no rows.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.model.StudentModel;

import java.util.List;

public class GrowthStudentAdapter extends RecyclerView.Adapter<GrowthStudentAdapter.MyViewHolder> {

    private LayoutInflater mLayoutInflater;
    private List<StudentModel> listData;

    public GrowthStudentAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setList(List<StudentModel> listData) {
        this.listData = listData;
        // Every row is rebound because the whole list reference has been replaced.
        this.notifyDataSetChanged();
    }

    private OnItemClickListener mOnItemClickListener = null;

    public void setmOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.item_growth_student, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        StudentModel model = listData.get(position);
        // Uses the same padding as the edit screen. For example, a student with stNo 3 shows "03"
        // after the name, and a null stNo shows the name alone.
        holder.tv_growth_student_name.setText(model.getStudentName() + GrowthEditAdapter.getStudentNoStr(model.getStNo()));
        // The image is loaded through ImageLoaderHelper with a default drawable resource passed
        // along with the model's image address.
        ImageLoaderHelper.displayImage(model.getStudentImg(), holder.iv_growth_student_head, R.drawable.default_square_image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setList is called.
        return listData == null ? 0 : listData.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_growth_student_name;
        ImageView iv_growth_student_head;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_growth_student_name = (TextView) itemView.findViewById(R.id.tv_growth_student_name);
            iv_growth_student_head = (ImageView) itemView.findViewById(R.id.iv_growth_student_head);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener has been registered.
                    if (mOnItemClickListener != null) {
                        int position = getLayoutPosition();
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
