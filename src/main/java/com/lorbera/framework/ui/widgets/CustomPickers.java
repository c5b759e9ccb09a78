/*
 * Single-column picker overlay meant to cover the whole screen: a half-transparent FrameLayout
 * with a scrolling list anchored at the bottom. setData, or show, which only calls it, rebuilds
 * the rows, marks the current selection and makes the overlay visible. Tapping a row hides the
 * overlay and reports the position and item, while tapping the shaded area only hides it. The
 * package-level static helpers for the overlay, dp conversion, row creation and item matching are
 * also used by Custom2Pickers, so both pickers look and behave alike.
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
 * 单列选择器：放在界面布局里（覆盖整个界面），平时隐藏。setData/show 填充列表并弹出，
 * 点选一项后隐藏并回调 OnSelect(位置, 选项)，点击阴影区域只隐藏。
 */
public class CustomPickers extends FrameLayout {

    static final int COLOR_NORMAL = 0xFF333333;
    static final int COLOR_SELECTED = 0xFF2B9DF2;

    private LinearLayout mListContainer;
    private ScrollView mScrollView;
    private OnSelectItemListener mListener;

    public interface OnSelectItemListener {
        void OnSelect(int position, CustomPickerItem item);
    }

    public CustomPickers(Context context) {
        this(context, null);
    }

    public CustomPickers(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOverlay(this);
        mScrollView = new ScrollView(context);
        mScrollView.setBackgroundColor(0xFFFFFFFF);
        mListContainer = new LinearLayout(context);
        mListContainer.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mListContainer);
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * 遮罩：半透明背景，默认隐藏，点击空白处关闭
     */
    static void initOverlay(final View overlay) {
        overlay.setBackgroundColor(0x80000000);
        overlay.setVisibility(GONE);
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.setVisibility(GONE);
            }
        });
    }

    static int dp(Context context, float v) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 1.5 is 7.5,
        // which becomes 8.
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static TextView createRow(Context context, String text, boolean selected) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 48)));
        return tv;
    }

    static boolean sameItem(CustomPickerItem a, CustomPickerItem b) {
        // Matches the same object, or two items with an equal non-null id; a null on either side,
        // or two distinct items that both lack an id, never match.
        return a != null && b != null && (a == b || (a.getId() != null && a.getId().equals(b.getId())));
    }

    /**
     * 填充数据并弹出选择器；selected 为 null 表示当前没有选中项（按 id 匹配）
     */
    public void setData(List<CustomPickerItem> list, CustomPickerItem selected) {
        mListContainer.removeAllViews();
        if (list == null || list.isEmpty()) {
            // An empty or null list hides the overlay instead of showing a blank panel.
            setVisibility(GONE);
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            final CustomPickerItem item = list.get(i);
            TextView row = createRow(getContext(), item.getName(), sameItem(item, selected));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                    if (mListener != null) {
                        mListener.OnSelect(position, item);
                    }
                }
            });
            mListContainer.addView(row);
        }
        // 最多显示 5 行半，其余滚动
        int rowHeight = dp(getContext(), 48);
        // More than five rows caps the list at eleven half-rows: at density 2 a row is 96px, so
        // the height is 528px and the remaining rows scroll.
        mScrollView.getLayoutParams().height = list.size() > 5 ? rowHeight * 11 / 2 : LayoutParams.WRAP_CONTENT;
        mScrollView.requestLayout();
        setVisibility(VISIBLE);
        // bringToFront keeps the overlay drawn above its sibling views in the parent layout.
        bringToFront();
    }

    public void show(List<CustomPickerItem> list, CustomPickerItem selected) {
        setData(list, selected);
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        mListener = listener;
    }
}
