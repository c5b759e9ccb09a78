/*
 * Two-column picker overlay: a half-transparent full-size FrameLayout with a bottom panel holding
 * a title and two equal-width scrolling columns. setData only stores the parent list; show() opens
 * on the first parent, and selectParent rebuilds both columns each time a left row is tapped,
 * remembering that parent in mCurrentParent. Tapping a right-hand row hides the overlay and passes
 * mCurrentParent and the child to the listener, while tapping the shaded area only hides it.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * 两级选择器：左列为一级选项，右列为所选一级选项的 items。点选右列一项后隐藏并回调
 * OnSelect(一级, 二级)。setData 只填数据，show() 弹出。
 */
public class Custom2Pickers extends FrameLayout {

    private TextView mTvTitle;
    private LinearLayout mLeftContainer;
    private LinearLayout mRightContainer;
    private List<CustomPickerItem> mData;
    private CustomPickerItem mCurrentParent;
    private On2PickerSelectItemListener mListener;

    public interface On2PickerSelectItemListener {
        void OnSelect(CustomPickerItem parent, CustomPickerItem child);
    }

    public Custom2Pickers(Context context) {
        this(context, null);
    }

    public Custom2Pickers(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shares the CustomPickers overlay setup: half-transparent background, initially GONE,
        // hidden by a tap on itself.
        CustomPickers.initOverlay(this);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        // A clickable panel consumes its own taps, so taps inside it never reach the overlay's
        // hide listener.
        panel.setClickable(true);
        mTvTitle = new TextView(context);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTvTitle.setTextColor(0xFF333333);
        panel.addView(mTvTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomPickers.dp(context, 48)));

        LinearLayout columns = new LinearLayout(context);
        mLeftContainer = addColumn(columns, 0xFFF5F5F5);
        mRightContainer = addColumn(columns, 0xFFFFFFFF);
        // 264dp is five and a half 48dp rows, the same cap CustomPickers puts on its single list.
        panel.addView(columns, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomPickers.dp(context, 264)));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private LinearLayout addColumn(LinearLayout columns, int bgColor) {
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setBackgroundColor(bgColor);
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container);
        columns.addView(scrollView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return container;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setData(List<CustomPickerItem> list) {
        mData = list;
    }

    public void setOnSelectItemListener(On2PickerSelectItemListener listener) {
        mListener = listener;
    }

    /**
     * 弹出选择器，默认展开第一个一级选项
     */
    public void show() {
        // With no data the picker stays hidden; setData must be given a non-empty list before show
        // has any effect.
        if (mData == null || mData.isEmpty()) {
            return;
        }
        selectParent(mData.get(0));
        setVisibility(VISIBLE);
        bringToFront();
    }

    private void selectParent(CustomPickerItem parent) {
        mCurrentParent = parent;
        mLeftContainer.removeAllViews();
        for (final CustomPickerItem item : mData) {
            // The highlight is by object identity, so only the exact parent instance passed in is
            // coloured as selected.
            TextView row = CustomPickers.createRow(getContext(), item.getName(), item == parent);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectParent(item);
                }
            });
            mLeftContainer.addView(row);
        }
        mRightContainer.removeAllViews();
        // A parent without items leaves the right column empty, so nothing can be picked under it.
        if (parent.getItems() == null) {
            return;
        }
        for (final CustomPickerItem child : parent.getItems()) {
            TextView row = CustomPickers.createRow(getContext(), child.getName(), false);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                    if (mListener != null) {
                        // mCurrentParent is read at tap time; because both columns are rebuilt on
                        // each parent change, it equals the parent these rows were built for.
                        mListener.OnSelect(mCurrentParent, child);
                    }
                }
            });
            mRightContainer.addView(row);
        }
    }
}
