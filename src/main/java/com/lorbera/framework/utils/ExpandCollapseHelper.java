/*
 * Animates a view's layout height or width between zero and its full size over 300 ms by rewriting
 * its LayoutParams on each frame. When expanding, the full size is a positive layout size if one
 * is set; for wrap or match sizes it is measured with the animated axis unconstrained. When
 * collapsing, the animation starts from the view's current laid-out size. At the end, the original
 * LayoutParams value is put back, a collapsed view is set GONE, and onEnd runs if one was given.
 */
package com.lorbera.framework.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 展开/收起动画：高度（或宽度）在 0 和布局尺寸之间变化。
 * 收起结束后 View 为 GONE；结束时恢复原来的 LayoutParams 尺寸，然后执行 onEnd（可为 null）
 */
public class ExpandCollapseHelper {

    private static final long DURATION = 300;

    public static void animateExpanding(View view, Runnable onEnd) {
        animate(view, true, false, onEnd);
    }

    public static void animateCollapsing(View view, Runnable onEnd) {
        animate(view, false, false, onEnd);
    }

    public static void animateExpandingWidth(View view, Runnable onEnd) {
        animate(view, true, true, onEnd);
    }

    public static void animateCollapsingWidth(View view, Runnable onEnd) {
        animate(view, false, true, onEnd);
    }

    private static void animate(final View view, final boolean expand, final boolean horizontal, final Runnable onEnd) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // The original value may be MATCH_PARENT or WRAP_CONTENT (negative constants). It is kept
        // so those modes return once the animation ends.
        final int original = horizontal ? params.width : params.height;
        int full;
        if (expand) {
            full = original > 0 ? original : measure(view, horizontal);
        } else {
            // Collapsing uses the laid-out size, so a view that has not been laid out yet reports
            // 0 and animates from 0 to 0.
            full = horizontal ? view.getWidth() : view.getHeight();
        }
        ValueAnimator animator = expand ? ValueAnimator.ofInt(0, full) : ValueAnimator.ofInt(full, 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSize(view, params, horizontal, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expand) {
                    view.setVisibility(View.GONE);
                }
                setSize(view, params, horizontal, original);
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        // Expanding first sets the size to 0 and then makes the view visible, so the first drawn
        // frame starts from zero size rather than the full size.
        if (expand) {
            setSize(view, params, horizontal, 0);
            view.setVisibility(View.VISIBLE);
        }
        animator.start();
    }

    private static void setSize(View view, ViewGroup.LayoutParams params, boolean horizontal, int size) {
        if (horizontal) {
            params.width = size;
        } else {
            params.height = size;
        }
        // setLayoutParams requests a new layout; changing the params field alone would not resize
        // the view on screen.
        view.setLayoutParams(params);
    }

    /**
     * 量出展开后的尺寸：动画方向不限制，另一方向按布局参数和父布局尺寸
     */
    private static int measure(View view, boolean horizontal) {
        // The cross axis is bounded by the parent's size minus its padding. With no parent, or a
        // parent not yet sized, it gets 0, and spec then leaves it unspecified.
        View parent = (View) view.getParent();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (horizontal) {
            int parentHeight = parent == null ? 0 : parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
            view.measure(unspecified, spec(params.height, parentHeight));
            return view.getMeasuredWidth();
        }
        int parentWidth = parent == null ? 0 : parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(spec(params.width, parentWidth), unspecified);
        return view.getMeasuredHeight();
    }

    /**
     * Builds the cross-axis spec. A fixed pixel size stays EXACTLY and MATCH_PARENT fills the
     * parent exactly. WRAP_CONTENT is capped with AT_MOST, e.g. parent 300 gives AT_MOST 300. A
     * parent size of 0 or less leaves any non-fixed size unspecified.
     */
    private static int spec(int layoutSize, int parentSize) {
        if (layoutSize >= 0) {
            return View.MeasureSpec.makeMeasureSpec(layoutSize, View.MeasureSpec.EXACTLY);
        }
        if (parentSize <= 0) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(parentSize, layoutSize == ViewGroup.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }
}
