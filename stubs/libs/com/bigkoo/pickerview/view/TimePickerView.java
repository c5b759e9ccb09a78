// Stand-in for Android-PickerView's time picker: a bottom dialog with a wheel (NumberPicker) per shown field;
// "确定" hands the picked date (kept inside the range) to the listener, "取消" closes it.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Dialog mDialog;
    private final OnTimeSelectListener mListener;
    private final Calendar mStartDate;
    private final Calendar mEndDate;
    private final NumberPicker[] mPickers = new NumberPicker[6];
    private final Calendar mSelected = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String[] labels,
                          Calendar startDate, Calendar endDate) {
        mListener = listener;
        mStartDate = startDate;
        mEndDate = endDate;
        clamp(mSelected);
        if (!type[5]) {
            mSelected.set(Calendar.SECOND, 0);
        }
        mSelected.set(Calendar.MILLISECOND, 0);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, "取消");
        TextView submit = button(context, "确定");
        View space = new View(context);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    readPickers();
                }
            });
            mPickers[i] = picker;
            wheels.addView(picker);
            if (labels[i] != null) {
                TextView label = new TextView(context);
                label.setText(labels[i]);
                wheels.addView(label);
            }
        }
        root.addView(wheels);
        updatePickers();

        // A bottom Dialog shows the picker here, whereas the library by default adds its view to
        // the activity's decor view and uses no dialog.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mListener != null) {
                    // The view argument is always null here because only show() exists; the
                    // library passes the view given to show(View).
                    mListener.onTimeSelect(mSelected.getTime(), null);
                }
            }
        });
    }

    public void show() {
        mDialog.show();
    }

    private TextView button(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** 读出各滚轮的值，修正日期（如 2月30日）并限制在范围内，再刷新滚轮 */
    private void readPickers() {
        Calendar c = (Calendar) mSelected.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (mPickers[i] != null && i != 2) {
                c.set(FIELDS[i], i == 1 ? mPickers[i].getValue() - 1 : mPickers[i].getValue());
            }
        }
        int day = mPickers[2] != null ? mPickers[2].getValue() : mSelected.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Picks outside the range snap back to the nearest bound after a wheel moves, while the
        // library narrows the month, day and time wheels at the range edges.
        clamp(c);
        mSelected.setTimeInMillis(c.getTimeInMillis());
        updatePickers();
    }

    private void updatePickers() {
        for (int i = 0; i < 6; i++) {
            NumberPicker picker = mPickers[i];
            if (picker == null) {
                continue;
            }
            int min, max;
            if (i == 0) {
                // With no range set, the year wheel spans the selected year minus and plus 100,
                // unlike the library's fixed default years.
                min = mStartDate != null ? mStartDate.get(Calendar.YEAR) : mSelected.get(Calendar.YEAR) - 100;
                max = mEndDate != null ? mEndDate.get(Calendar.YEAR) : mSelected.get(Calendar.YEAR) + 100;
            } else {
                min = i == 1 || i == 2 ? 1 : 0;
                max = i == 2 ? mSelected.getActualMaximum(Calendar.DAY_OF_MONTH) : mSelected.getActualMaximum(FIELDS[i]) + (i == 1 ? 1 : 0);
            }
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(mSelected.get(FIELDS[i]) + (i == 1 ? 1 : 0));
        }
    }

    private void clamp(Calendar c) {
        if (mStartDate != null && c.before(mStartDate)) {
            c.setTimeInMillis(mStartDate.getTimeInMillis());
        }
        if (mEndDate != null && c.after(mEndDate)) {
            c.setTimeInMillis(mEndDate.getTimeInMillis());
        }
    }
}
