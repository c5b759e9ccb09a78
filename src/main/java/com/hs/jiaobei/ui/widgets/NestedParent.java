/*
 * Scrolls its own content out of the way before a nested-scrolling child may scroll upward. The
 * header view comes from setMaxHeightView, and after every layout onLayout reads that header's
 * height into mMaxHeight, so the limit always follows the header's current size. onNestedPreScroll
 * and onNestedPreFling compare the current scrollY with that limit and take upward drags and
 * flings while the header still shows. Each scroll change is passed to an optional listener with
 * the new vertical offset.
 */
package com.hs.jiaobei.ui.widgets;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页滚动容器：唯一的子控件依次是顶部内容（setMaxHeightView 指定）和资讯列表。
 * 向上滑时先把顶部内容滚走，再交给列表滚动；向下滑时列表到顶后再滚回顶部内容。
 */
public class NestedParent extends NestedScrollView {

    /**
     * Header whose height caps how far this view scrolls ahead of the child; while it is null the
     * cap is 0 after layout.
     */
    private View mMaxHeightView;
    /** 顶部内容的高度，即本控件先于列表滚动的最大距离 */
    private int mMaxHeight;
    private OnScrollListener mOnScrollListener;

    public NestedParent(Context context) {
        this(context, null);
    }

    public NestedParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeightView(View view) {
        mMaxHeightView = view;
        resetMaxHeight();
    }

    /**
     * 顶部内容变化后（菜单、班级信息等加载完）重新布局，在 onLayout 中重新取高度
     */
    public void resetMaxHeight() {
        if (mMaxHeightView != null) {
            mMaxHeightView.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Read after super.onLayout so the height is final; a GONE header gives 0, and then the
        // child receives every upward drag from the start.
        mMaxHeight = mMaxHeightView == null || mMaxHeightView.getVisibility() == GONE ? 0 : mMaxHeightView.getHeight();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // 手指上滑且顶部内容还没滚完：本控件先滚
        if (dy > 0 && getScrollY() < mMaxHeight) {
            int oldScrollY = getScrollY();
            // Clamped to the header distance left: with mMaxHeight 300, scrollY 250 and dy 80 this
            // scrolls 50, and the other 30 stays for the child.
            scrollBy(0, Math.min(dy, mMaxHeight - oldScrollY));
            // Measured from the actual change rather than from the requested amount, because
            // scrollBy can move less than asked at the end of the scroll range.
            consumed[1] = getScrollY() - oldScrollY;
        }
        int[] parentConsumed = new int[2];
        // The remainder is offered to any outer nested-scrolling parent, and its share is added so
        // the child sees the total consumed.
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null, type)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (velocityY > 0 && getScrollY() < mMaxHeight) {
            // An upward fling while the header is still partly visible becomes this view's own
            // fling, and returning true keeps the child from flinging too.
            fling((int) velocityY);
            return true;
        }
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            // Receives t, the new scrollY, after the superclass has handled the change.
            mOnScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
