/*
 * Resizes the activity's first content child whenever the visible window area changes. If the
 * visible height is more than a quarter smaller than the root view height, taken as the soft
 * keyboard being shown, the child's height is set so its bottom meets the visible bottom;
 * otherwise it goes back to MATCH_PARENT. The check runs on every global layout.
 */
package com.lorbera.framework.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏/沉浸式状态栏时 adjustResize 不生效（Android bug 5497）：
 * 软键盘弹出时把内容布局的高度改为可见区域的高度，收起时恢复
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private int usableHeightPrevious;

    /**
     * Must be called after setContentView; if the content frame has no child yet, nothing is
     * attached. The instance is kept alive only by its layout listener.
     */
    public static void assistActivity(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            new AndroidBug5497Workaround(content.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View childOfContent) {
        mChildOfContent = childOfContent;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Unchanged heights return early. Because requestLayout triggers another global layout,
        // this check keeps the listener from resizing again and again.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int rootHeight = mChildOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        // With a root of 2000px and a visible height of 1200px, the 800px gap exceeds 500, so it
        // counts as the keyboard being shown. The height becomes the visible bottom minus the
        // child's top on screen.
        if (rootHeight - usableHeightNow > rootHeight / 4) {
            // 软键盘弹出：内容底部对齐到可见区域底部
            int[] location = new int[2];
            mChildOfContent.getLocationOnScreen(location);
            params.height = r.bottom - location[1];
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
    }
}
