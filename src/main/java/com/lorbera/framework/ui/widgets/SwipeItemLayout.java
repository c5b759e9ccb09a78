/*
 * Lays out a swipeable list row: child 0 fills the row and every later child is placed further
 * right, outside the visible area, so scrolling the row horizontally by up to the total menu width
 * reveals them. OnSwipeItemTouchListener, attached to the RecyclerView, finds the row under a
 * touch, decides when a horizontal drag starts, scrolls the row directly while the finger moves
 * and then settles it open or closed through smoothTo, whose Scroller is stepped by computeScroll.
 * The listener also remembers the row it last opened, so the next touch elsewhere closes that row
 * first.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单行：第一个子控件为内容（占满宽度），其余子控件依次排在内容右侧作为菜单。
 * 左滑露出菜单，滑动由 RecyclerView 上的 OnSwipeItemTouchListener 驱动。
 */
public class SwipeItemLayout extends ViewGroup {

    private final Scroller mScroller;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without children the default measurement is used.
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View main = getChildAt(0);
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        // Row width is the content's measured width resolved against the parent spec; row height
        // is the content's height.
        int width = resolveSize(main.getMeasuredWidth(), widthMeasureSpec);
        int height = main.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int w = menu.getLayoutParams().width;
            // A menu with an explicit pixel width is measured exactly at it; MATCH_PARENT or
            // WRAP_CONTENT (negative values) is measured unbounded and takes its natural width.
            // Every menu is forced to the row height.
            menu.measure(w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Re-measured exactly, so the content covers the whole row width even if it measured
        // narrower above.
        main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are placed edge to edge from x 0; menus land beyond the row's right edge
            // and show only while scrollX is positive.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /**
     * Sum of visible menu widths, which is the largest scroll offset; zero means the row cannot be
     * swiped.
     */
    int getMenuWidth() {
        int w = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                w += getChildAt(i).getMeasuredWidth();
            }
        }
        return w;
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    /**
     * Animates from the current offset to x over 250 ms, cancelling any running animation first so
     * the new target takes over.
     */
    void smoothTo(int x) {
        mScroller.abortAnimation();
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    void close() {
        smoothTo(0);
    }

    @Override
    public void computeScroll() {
        // Each frame scrolls to the Scroller's current position and requests another frame until
        // the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets to closed when the row leaves the window, so it is shown closed if attached
        // again.
        mScroller.abortAnimation();
        scrollTo(0, 0);
    }

    /**
     * 挂在 RecyclerView 上：横向拖动时滑动手指下的行；有打开的行时，触摸其他位置先关闭它
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int mTouchSlop;
        /**
         * Row left open by the last finished drag, or null.
         */
        private SwipeItemLayout mOpened;
        /**
         * Row under the current gesture's down event, or null when there is none.
         */
        private SwipeItemLayout mTarget;
        private float mDownX, mDownY, mLastX;
        private boolean mDragging;
        /**
         * Set when the down event only closed an open row; the rest of that gesture is swallowed.
         */
        private boolean mIgnore;

        public OnSwipeItemTouchListener(Context context) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /**
         * Depth-first search returning the first SwipeItemLayout found, the view itself included.
         */
        private static SwipeItemLayout findSwipeItem(View view) {
            if (view instanceof SwipeItemLayout) {
                return (SwipeItemLayout) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    SwipeItemLayout found = findSwipeItem(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = mLastX = e.getX();
                    mDownY = e.getY();
                    mDragging = false;
                    mIgnore = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    mTarget = child == null ? null : findSwipeItem(child);
                    if (mOpened != null && mOpened.isOpen()) {
                        // Converts the touch x from RecyclerView coordinates to the row's own by
                        // subtracting the row's left and those of its ancestors below the
                        // RecyclerView, then checks that it lies right of the visible content
                        // edge. Example: a row 1080 wide scrolled by 300 has its edge at 780, so a
                        // touch at row x 900 hits the menu and passes through to it.
                        boolean onOpenedMenu = mTarget == mOpened
                                && e.getX() - mOpened.getLeft() - getLeftOf(mOpened, rv) > mOpened.getWidth() - mOpened.getScrollX();
                        if (!onOpenedMenu) {
                            // 点击打开行的菜单以外的地方：关闭菜单并吃掉本次手势
                            mOpened.close();
                            mOpened = null;
                            mIgnore = true;
                            // Returning true on down makes the RecyclerView send the rest of the
                            // gesture to onTouchEvent, which returns early while mIgnore is set.
                            return true;
                        }
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (mTarget == null || mIgnore) {
                        return mIgnore;
                    }
                    float dx = e.getX() - mDownX;
                    // A drag starts only past the touch slop, when horizontal movement exceeds
                    // vertical and the row has a visible menu; otherwise the RecyclerView keeps
                    // the gesture.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(e.getY() - mDownY) && mTarget.getMenuWidth() > 0) {
                        mDragging = true;
                        // Moves the reference point to here, so the row does not jump by the slop
                        // distance.
                        mLastX = e.getX();
                        if (rv.getParent() != null) {
                            // Stops the RecyclerView's own parent from taking over the horizontal
                            // gesture.
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }
                    return false;
                default:
                    // Up and cancel of an ignored gesture are claimed as well.
                    return mIgnore;
            }
        }

        private static int getLeftOf(View view, RecyclerView rv) {
            int left = 0;
            for (View v = (View) view.getParent(); v != null && v != rv; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                left += v.getLeft();
            }
            return left;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (mIgnore || !mDragging || mTarget == null) {
                return;
            }
            int menuWidth = mTarget.getMenuWidth();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // A finger moving left raises scrollX, and the result is clamped to
                    // 0..menuWidth. Example: scrollX 0, last x 500, new x 450 gives 50.
                    int x = (int) (mTarget.getScrollX() + mLastX - e.getX());
                    mTarget.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    mLastX = e.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Settles by the halfway rule: with a 300-wide menu, scrollX 160 opens to 300
                    // and scrollX 150 closes to 0.
                    boolean open = mTarget.getScrollX() > menuWidth / 2;
                    mTarget.smoothTo(open ? menuWidth : 0);
                    mOpened = open ? mTarget : null;
                    mDragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
