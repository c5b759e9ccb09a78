// Stand-in for SmartRefreshLayout 1.x: wraps one content view; pulling down past the header's height and releasing
// refreshes (OnRefreshListener), pulling up past the footer's height loads more (OnLoadMoreListener, enabled once one
// is set); finishRefresh/finishLoadMore let the header/footer show the result and slide back. Header and footer come
// from the global creators and move with the content.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** 最大拖动距离 = 头部高度 * DRAG_RATE */
    private static final float DRAG_RATE = 2.5f;

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    /**
     * The kernel handed to the header and footer implements nothing in this stub, so they cannot
     * move the spinner or change the state through it as they can with the library's
     * RefreshKernel.
     */
    private final RefreshKernel mKernel = new RefreshKernel() {
    };
    private final int mTouchSlop;
    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private int[] mPrimaryColors;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private RefreshState mState = RefreshState.None;
    private int mOffset;
    private float mDownY;
    private boolean mDragging;
    private boolean mInitialized;
    private ValueAnimator mAnimator;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes go only to the ViewGroup here; none of the library's XML settings are
        // read in this stub.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returns void in this stub; the library's setter returns the RefreshLayout so calls can be
     * chained.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        mPrimaryColors = colors;
        if (mHeader != null) mHeader.setPrimaryColors(colors);
        if (mFooter != null) mFooter.setPrimaryColors(colors);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        finish(RefreshState.Refreshing, RefreshState.RefreshFinish, mHeader);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        finish(RefreshState.Loading, RefreshState.LoadFinish, mFooter);
        return this;
    }

    private void finish(RefreshState running, RefreshState finished, RefreshInternal view) {
        if (mState != running) {
            return;
        }
        int delay = view != null ? view.onFinish(this, true) : 0;
        setState(finished);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0, true);
            }
        }, delay);
    }

    //--------------------------------- 头部、底部与内容 -------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUpViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUpViews();
    }

    private void setUpViews() {
        if (mContent == null && getChildCount() > 0) {
            // Only the first child is taken, as content; the library also recognises headers and
            // footers declared as children, while this stub gets them only from the global
            // creators.
            mContent = getChildAt(0);
        }
        if (mHeader == null && sHeaderCreator != null) {
            mHeader = sHeaderCreator.createRefreshHeader(getContext(), this);
            addView(mHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mFooter == null && sFooterCreator != null) {
            mFooter = sFooterCreator.createRefreshFooter(getContext(), this);
            addView(mFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mPrimaryColors != null) {
            if (mHeader != null) mHeader.setPrimaryColors(mPrimaryColors);
            if (mFooter != null) mFooter.setPrimaryColors(mPrimaryColors);
        }
    }

    private int headerHeight() {
        return mHeader != null && mHeader.getView().getMeasuredHeight() > 0
                ? mHeader.getView().getMeasuredHeight() : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private int footerHeight() {
        return mFooter != null && mFooter.getView().getMeasuredHeight() > 0
                ? mFooter.getView().getMeasuredHeight() : (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        if (mContent != null) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            width = mContent.getMeasuredWidth();
            height = mContent.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mContent) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        if (mContent != null) {
            mContent.layout(0, 0, width, height);
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            header.layout(0, -header.getMeasuredHeight(), width, 0);
        }
        if (mFooter != null) {
            View footer = mFooter.getView();
            footer.layout(0, height, width, height + footer.getMeasuredHeight());
        }
        if (!mInitialized) {
            mInitialized = true;
            int hh = headerHeight(), fh = footerHeight();
            if (mHeader != null) mHeader.onInitialized(mKernel, hh, (int) (hh * (DRAG_RATE - 1)));
            if (mFooter != null) mFooter.onInitialized(mKernel, fh, (int) (fh * (DRAG_RATE - 1)));
        }
    }

    //--------------------------------- 拖动 -------------------------------

    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 手指移动 dy 后是否开始拖动头部或底部 */
    private boolean startDrag(float dy) {
        if (mState != RefreshState.None || mContent == null) {
            return false;
        }
        if (dy > mTouchSlop && !canScroll(mContent, -1)) {
            mDragging = true;
        } else if (dy < -mTouchSlop && mLoadMoreListener != null && !canScroll(mContent, 1)) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragging || startDrag(ev.getY() - mDownY);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return mState == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mDragging || startDrag(dy)) {
                    // The pull follows the finger at half speed, linearly, up to a hard cap; the
                    // library damps it progressively as it nears the maximum instead.
                    int offset = (int) (dy / 2);
                    offset = offset > 0 ? Math.min(offset, (int) (headerHeight() * DRAG_RATE))
                            : mLoadMoreListener == null ? 0 : Math.max(offset, (int) (-footerHeight() * DRAG_RATE));
                    moveSpinner(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveSpinner(int offset) {
        mOffset = offset;
        // Every child, header and footer included, moves with the content whatever getSpinnerStyle
        // returns; the library places the header and footer according to their spinner style.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
        int hh = headerHeight(), fh = footerHeight();
        if (mDragging) {
            if (offset >= 0) {
                setState(offset >= hh ? RefreshState.ReleaseToRefresh : offset > 0 ? RefreshState.PullDownToRefresh : RefreshState.None);
            } else {
                setState(-offset >= fh ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
        }
        if (offset >= 0 && mHeader != null) {
            if (mDragging) {
                mHeader.onPulling(offset / (float) hh, offset, hh, (int) (hh * (DRAG_RATE - 1)));
            } else {
                mHeader.onReleasing(offset / (float) hh, offset, hh, (int) (hh * (DRAG_RATE - 1)));
            }
        } else if (offset < 0 && mFooter != null) {
            if (mDragging) {
                mFooter.onPulling(-offset / (float) fh, -offset, fh, (int) (fh * (DRAG_RATE - 1)));
            } else {
                mFooter.onReleasing(-offset / (float) fh, -offset, fh, (int) (fh * (DRAG_RATE - 1)));
            }
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            int hh = headerHeight();
            setState(RefreshState.Refreshing);
            animateTo(hh, false);
            if (mHeader != null) {
                mHeader.onReleased(this, hh, (int) (hh * (DRAG_RATE - 1)));
                mHeader.onStartAnimator(this, hh, (int) (hh * (DRAG_RATE - 1)));
            }
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else if (mState == RefreshState.ReleaseToLoad) {
            int fh = footerHeight();
            setState(RefreshState.Loading);
            animateTo(-fh, false);
            if (mFooter != null) {
                mFooter.onReleased(this, fh, (int) (fh * (DRAG_RATE - 1)));
                mFooter.onStartAnimator(this, fh, (int) (fh * (DRAG_RATE - 1)));
            }
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(this);
            }
        } else {
            animateTo(0, true);
        }
    }

    /** 头部/底部滑到 target；toNone 时滑完回到 None 状态 */
    private void animateTo(int target, final boolean toNone) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        // A fixed 250 ms in this stub, where the library uses its rebound duration, 300 ms unless
        // set otherwise.
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
                if (toNone && animation.getAnimatedFraction() >= 1f) {
                    setState(RefreshState.None);
                }
            }
        });
        mAnimator.start();
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mHeader != null) mHeader.onStateChanged(this, old, state);
        if (mFooter != null) mFooter.onStateChanged(this, old, state);
    }
}
