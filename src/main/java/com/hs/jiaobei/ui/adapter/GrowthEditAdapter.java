/*
 * Lets the user type one numeric measurement per student. The measurement kind is fixed by the
 * type given to the constructor, which chooses the unit label, the hint and the normal-range check
 * through GrowthUtil. Typed text goes back into the model only when an input field loses focus. At
 * that moment the value is parsed, stored, and recoloured against the normal range, and the static
 * GrowthEditActivity.dataChanged flag is raised when an existing value changed. getStudentNoStr is
 * also used by GrowthStudentAdapter to build name labels.
 */
package com.hs.jiaobei.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.model.GrowthStudentEditModel;
import com.hs.jiaobei.ui.activity.GrowthEditActivity;
import com.hs.jiaobei.utils.GrowthUtil;
import com.lorbera.framework.utils.TLog;

import java.text.DecimalFormat;
import java.util.List;

public class GrowthEditAdapter extends RecyclerView.Adapter<GrowthEditAdapter.MyViewHolder> {
    private String TAG = "GrowthEditAdapter";

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<GrowthStudentEditModel> listStudent;
    private int type;
    private String typeUnit;
    /**
     * This is passed to setHint(int), so it must be a string resource id rather than a literal.
     */
    private int editHintTxt;
    private DecimalFormat df;

    public GrowthEditAdapter(Context context, int type) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.type = type;
        typeUnit = GrowthUtil.getTypeUnit(type);
        editHintTxt = GrowthUtil.getEditHintTxt(type);
        // Prints at most two fraction digits and drops trailing zeros. For example, 36.5f prints
        // as "36.5" and 40f as "40".
        df = new DecimalFormat("##.##");
    }

    /**
     * Does not notify the RecyclerView, so the caller has to refresh after replacing the list.
     */
    public void setList(List<GrowthStudentEditModel> listStudent) {
        this.listStudent = listStudent;
    }

    private OnItemClickListener mOnItemClickListener = null;

    public void setmOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.item_growth_edit, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final GrowthStudentEditModel student = listStudent.get(position);

        holder.tv_name.setText(student.getStudentName() + getStudentNoStr(student.getStudentNo()));
        holder.tv_unit.setText(typeUnit);

        Float arguments = student.getArgument();
        // A missing or zero value leaves the field empty, so the hint shows instead of "0".
        String data = (arguments == null || arguments == 0) ? "" : df.format(arguments);
        holder.et_data.setText(data);
        holder.et_data.setHint(editHintTxt);
        // 正常范围内用常规字体颜色,否则红色
        if (GrowthUtil.isNormalArguments(type, arguments)) {
            holder.et_data.setTextColor(mContext.getResources().getColor(R.color.global_color));
        } else {
            holder.et_data.setTextColor(mContext.getResources().getColor(R.color.red_in_home));
        }

        // The listener is replaced on every bind, so a recycled holder writes into the student
        // currently bound to it, not the one it showed before.
        holder.et_data.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//焦点离开时存值
                    Float oldArgument = student.getArgument();
                    // The value is parsed from the field that lost focus. Empty or unparseable
                    // text becomes 0, which means clearing a field stores 0 and later binds show
                    // it as empty.
                    float data1 = getData((EditText) v);
                    student.setArgument(data1);
                    // 正常范围内用常规字体颜色,否则红色
                    if (GrowthUtil.isNormalArguments(type, data1)) {
                        holder.et_data.setTextColor(mContext.getResources().getColor(R.color.global_color));
                    } else {
                        holder.et_data.setTextColor(mContext.getResources().getColor(R.color.red_in_home));
                    }
                    // oldArgument is unboxed, so this is a numeric comparison. For example, 12.5
                    // changed to "13" raises the flag. A student whose value was null never raises
                    // it, even when a value is typed.
                    if (oldArgument != null && oldArgument != data1) {
                        GrowthEditActivity.dataChanged = true;//有改动
                    }
                    TLog.i(TAG, ("onFocusChange -- position: " + position) + " --- data: " + data1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listStudent == null ? 0 : listStudent.size();
    }

    /**
     * @param editText 当前编辑框
     * @return 输入的数值,为空或无法解析时为0
     */
    private float getData(EditText editText) {
        // Trimming lets input such as " 36.5 " parse as 36.5.
        String tag = editText.getText().toString().trim();
        if (TextUtils.isEmpty(tag)) {
            return 0f;
        }
        float data = 0f;
        try {
            data = Float.parseFloat(tag);
        } catch (Exception e) {

        }
        return data;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_unit;
        EditText et_data;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_growth_student_name);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_growth_student_unit);
            et_data = (EditText) itemView.findViewById(R.id.et_growth_student_data);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    /**
     * Pads single-digit numbers with a leading zero so names line up. For example, 7 becomes "07",
     * 12 stays "12", and null adds nothing.
     */
    public static String getStudentNoStr(Integer stNo) {
        if (stNo == null) {
            return "";
        } else if (stNo < 10) {
            return "0" + stNo;
        }
        return String.valueOf(stNo);
    }
}
