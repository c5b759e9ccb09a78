/*
 * Hosts one content child and a header placed just above it, and shifts both down by mOffset as
 * the user drags. dispatchTouchEvent decides for each gesture whether it is a pull, then takes the
 * gesture from the children with a CANCEL. On release, onRelease either animates to the header
 * height and calls onRefreshBegin, or animates back to 0. refreshComplete must follow
 * onRefreshBegin to collapse the header. mStatus moves INIT → PREPARE → LOADING → COMPLETE → INIT,
 * and every offset change is reported through onPtrUIChange.
 */
package com.lorbera.framework.ui.widgets.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新容器：一个内容子控件（XML 中），头部由子类（PtrClassicFrameLayout）在代码中加入。
 * 竖直向下拖动且 PtrHandler.checkCanDoRefresh 为 true 时拉出头部，松手超过
 * 头部高度 × ratio 时开始刷新（onRefreshBegin），refreshComplete() 后收回。
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status values: idle, being dragged, refreshing, and collapsing after refreshComplete. Only
     * INIT, or COMPLETE when mEnabledNextPtrAtOnce is set, lets a new pull start.
     */
    protected static final int STATUS_INIT = 1;
    protected static final int STATUS_PREPARE = 2;
    protected static final int STATUS_LOADING = 3;
    protected static final int STATUS_COMPLETE = 4;

    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    /**
     * Finger travel is divided by this value: with 1.7, a 34px drag moves the header 20px.
     */
    private float mResistance = 1.7f;
    /**
     * Release threshold as a multiple of header height: at 1.2, a 100px header needs an offset of
     * 120px to refresh.
     */
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private boolean mEnabledNextPtrAtOnce;
    private final List<View> mLazySlopViews = new ArrayList<>();

    private int mStatus = STATUS_INIT;
    /**
     * Current downward shift of the header and content in px; it is clamped at 0, and 0 means
     * collapsed.
     */
    private int mOffset;
    private int mHeaderHeight;
    private final int mTouchSlop;
    /**
     * mDownX and mDownY hold the gesture start for direction checks; mLastY holds the previous
     * event, so the pull follows per-event deltas.
     */
    private float mDownX, mDownY, mLastY;
    private boolean mPulling;
    private boolean mHorizontalGesture;
    /**
     * True when this gesture began over a registered lazy view; only then does the
     * horizontal-gesture check apply.
     */
    private boolean mInLazyView;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces any earlier header; the header is added as a child with full width and wrapped
     * height.
     */
    protected void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the last child that is not the header as the content. Bringing the header to the
        // front makes it draw after, and so over, the content.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeaderView) {
                mContent = getChildAt(i);
            }
        }
        if (mHeaderView != null) {
            mHeaderView.bringToFront();
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    /**
     * true：刷新完成、头部回弹过程中即可再次下拉
     */
    public void setEnabledNextPtrAtOnce(boolean enable) {
        mEnabledNextPtrAtOnce = enable;
    }

    /**
     * 在这些控件（横向滑动的 ViewPager、banner、可侧滑的列表）上开始的手势，先判断方向：
     * 横向滑动超过 touchSlop 后，本次手势不再触发下拉。
     */
    public void addUseLazyPapingTouchSlopView(View view) {
        // Null and already-registered views are ignored.
        if (view != null && !mLazySlopViews.contains(view)) {
            mLazySlopViews.add(view);
        }
    }

    protected int getOffsetToRefresh() {
        // The result is truncated to whole pixels: a 100px header at ratio 1.2 gives 120, and a
        // 75px header gives 90.
        return (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    /**
     * 刷新结束，收起头部；不在刷新中时调用无效果
     */
    public void refreshComplete() {
        // Calls outside LOADING, including a second call, do nothing.
        if (mStatus != STATUS_LOADING) {
            return;
        }
        mStatus = STATUS_COMPLETE;
        onPtrUIChange(mStatus, false, mOffset);
        animateTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured against the container's full size. The header's wrapped
            // height, capped by the container, becomes mHeaderHeight.
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mHeaderView != null) {
            // The header sits directly above the content: at offset 0 it spans −headerHeight to 0,
            // out of view. Layout uses mOffset, so a relayout keeps the current pull position.
            mHeaderView.layout(0, mOffset - mHeaderHeight, r - l, mOffset);
        }
        if (mContent != null) {
            mContent.layout(0, mOffset, mContent.getMeasuredWidth(), mOffset + mContent.getMeasuredHeight());
        }
    }

    private void setOffset(int offset) {
        // Moves both children by the difference with offsetTopAndBottom instead of a full
        // relayout. A zero change returns early without a UI callback.
        int delta = offset - mOffset;
        if (delta == 0) {
            return;
        }
        mOffset = offset;
        if (mHeaderView != null) {
            mHeaderView.offsetTopAndBottom(delta);
        }
        if (mContent != null) {
            mContent.offsetTopAndBottom(delta);
        }
        invalidate();
        // Reports underTouch only while pulling, so headers can tell a drag from an animation.
        onPtrUIChange(mStatus, mPulling, mOffset);
    }

    /**
     * 头部界面随状态/位置变化，子类重写
     */
    protected void onPtrUIChange(int status, boolean underTouch, int offset) {
    }

    /**
     * Starting a new animation cancels the running one. Each run goes from the current offset to
     * the target in 300ms, and every frame goes through setOffset.
     */
    private void animateTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A canceled run still gets onAnimationEnd, so the flag stops an interrupted
                // collapse from resetting status. Status returns to INIT only when the run came to
                // rest at 0 with no refresh or drag under way.
                if (!mCanceled && mOffset == 0 && mStatus != STATUS_LOADING && !mPulling) {
                    mStatus = STATUS_INIT;
                    onPtrUIChange(mStatus, false, 0);
                }
            }
        });
        mAnimator.start();
    }

    private boolean isInLazyView(MotionEvent e) {
        Rect rect = new Rect();
        for (View v : mLazySlopViews) {
            // Compares raw screen coordinates with each view's on-screen visible rect, so hidden
            // or fully clipped views do not match.
            if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private boolean canStartPull() {
        // The handler must exist and agree; with a null handler no pull starts.
        boolean statusOk = mStatus == STATUS_INIT || (mEnabledNextPtrAtOnce && mStatus == STATUS_COMPLETE);
        return statusOk && mPtrHandler != null && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When the layout is disabled or has no content or header, events pass through unchanged.
        if (!isEnabled() || mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = mLastY = e.getY();
                mPulling = false;
                mHorizontalGesture = false;
                mInLazyView = isInLazyView(e);
                // Children still receive DOWN, but returning true keeps the rest of the gesture
                // coming here even if no child takes it.
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                if (!mPulling) {
                    float dx = Math.abs(e.getX() - mDownX);
                    float totalDy = e.getY() - mDownY;
                    // Once a gesture that began in a lazy view moves more sideways than vertically
                    // past touch slop, it stays horizontal until the next DOWN.
                    if (mInLazyView && !mHorizontalGesture && dx > mTouchSlop && dx > Math.abs(totalDy)) {
                        mHorizontalGesture = true;
                    }
                    // A pull starts only when total downward travel exceeds touch slop, is at
                    // least the sideways travel, and canStartPull agrees; otherwise the children
                    // keep the event. With slop 16, dy 20 and dx 5 starts a pull, while dy 20 and
                    // dx 25 does not.
                    if (mHorizontalGesture || totalDy <= mTouchSlop || totalDy < dx || !canStartPull()) {
                        return super.dispatchTouchEvent(e);
                    }
                    // 开始下拉：子控件收到 CANCEL，本次手势由下拉处理
                    mPulling = true;
                    // Stops any collapse in progress, so the drag continues from the current
                    // offset.
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    mStatus = STATUS_PREPARE;
                    // Children get a copy of the event turned into CANCEL so they drop pressed
                    // states and their own scrolling. The copy is recycled afterwards.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // The offset follows each move delta divided by resistance and is clamped at 0.
                // Dragging back up therefore closes the header but never pushes the content above
                // its place.
                setOffset(Math.max(0, mOffset + (int) (dy / mResistance)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a pulled gesture is consumed here; otherwise UP and CANCEL go to the
                // children.
                if (mPulling) {
                    mPulling = false;
                    onRelease();
                    return true;
                }
                return super.dispatchTouchEvent(e);
            default:
                // Other actions, such as extra pointers going down, are swallowed while pulling.
                return mPulling || super.dispatchTouchEvent(e);
        }
    }

    private void onRelease() {
        // The mOffset > 0 check stops a zero-height header, whose threshold is 0, from refreshing
        // on a release at 0.
        if (mOffset >= getOffsetToRefresh() && mOffset > 0) {
            mStatus = STATUS_LOADING;
            onPtrUIChange(mStatus, false, mOffset);
            // The header is held fully open at its own height, and onRefreshBegin is called while
            // that animation runs.
            animateTo(mHeaderHeight);
            if (mPtrHandler != null) {
                mPtrHandler.onRefreshBegin(this);
            }
        } else {
            // Below the threshold the header springs back, and the animation end reports INIT to
            // the UI.
            mStatus = STATUS_INIT;
            animateTo(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animation is stopped. A collapse in progress is finished at once, while a LOADING
        // state keeps its offset.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mStatus == STATUS_COMPLETE) {
            setOffset(0);
            mStatus = STATUS_INIT;
            onPtrUIChange(mStatus, false, 0);
        }
    }
}
