/*
 * Extends PopupWindow so that, from API 24 on, a MATCH_PARENT-high drop-down gets a fixed height
 * reaching from the anchor's bottom edge to the bottom of the display.
 */
package com.lorbera.framework.ui.widgets;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 修正 Android 7.0 起 showAsDropDown 在高度为 MATCH_PARENT 时覆盖整个屏幕（而不是显示在锚点下方）的问题
 */
public class MyPopupWindow extends PopupWindow {

    public MyPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= 24 && getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Example: display height 1920 px and anchor bottom at 300 px give a height of 1620.
            // The value is stored, so later calls no longer see MATCH_PARENT and reuse it.
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor);
    }
}
