/*
 * Shows at most one of a content child or up to three inflated state views (error, empty, loading)
 * inside a FrameLayout, switching them between VISIBLE and GONE. State views are created by
 * setViewForState, either from the XML attributes read in the constructor or later by callers, and
 * each is kept in mStateViews at its state constant. Every addView and every setViewState call
 * re-runs updateVisibility, so what is shown always follows the latest state and children. The
 * constructor adds the state views before any XML children arrive, so the first non-state child
 * added after that becomes the content view.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorbera.framework.R;

/**
 * 多状态视图：内容（XML 里的子控件）、错误、空、加载中。状态视图来自 XML 属性
 * msv_loadingView / msv_errorView / msv_emptyView，或 setViewForState 设置。
 * 某个状态没有设置视图时显示内容。
 */
public class MultiStateView extends FrameLayout {

    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    /**
     * Indexed by state constant; slot 0 (content) is never filled, because content lives in
     * mContentView.
     */
    private final View[] mStateViews = new View[4];
    private View mContentView;
    /**
     * Read from msv_viewState in the constructor before any state view exists; it takes effect as
     * each state view is added.
     */
    private int mViewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        int loading = a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0);
        int empty = a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0);
        int error = a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0);
        mViewState = a.getInt(R.styleable.MultiStateView_msv_viewState, VIEW_STATE_CONTENT);
        a.recycle();
        if (loading != 0) {
            setViewForState(loading, VIEW_STATE_LOADING);
        }
        if (empty != 0) {
            setViewForState(empty, VIEW_STATE_EMPTY);
        }
        if (error != 0) {
            setViewForState(error, VIEW_STATE_ERROR);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first child that is not a registered state view becomes content; later plain
        // children are added but never toggled by updateVisibility.
        if (mContentView == null && !isStateView(child)) {
            mContentView = child;
        }
        super.addView(child, index, params);
        updateVisibility();
    }

    private boolean isStateView(View view) {
        for (View v : mStateViews) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * 状态视图：0 内容，1 错误，2 空，3 加载中
     */
    public View getView(int state) {
        // State 0 returns the content child, which is null until one is added; 1 to 3 index
        // mStateViews, and any other value throws ArrayIndexOutOfBoundsException.
        return state == VIEW_STATE_CONTENT ? mContentView : mStateViews[state];
    }

    public void setViewState(int state) {
        // No range check here: an unknown state, or one with no view set, is stored as is and
        // updateVisibility falls back to showing content.
        mViewState = state;
        updateVisibility();
    }

    /**
     * 用布局文件替换某个状态的视图
     */
    public void setViewForState(int layoutRes, int state) {
        if (state == VIEW_STATE_CONTENT) {
            return;
        }
        // The old view for this state is removed first, so two views never share a slot.
        if (mStateViews[state] != null) {
            removeView(mStateViews[state]);
        }
        // Inflated with this as parent but attachToRoot false, so the layout's own params apply;
        // addView below attaches it.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        // Must be stored before addView, otherwise the override would see an unregistered child
        // and could take it as content.
        mStateViews[state] = view;
        addView(view);
    }

    private void updateVisibility() {
        // Example: state 2 with an empty view set shows that view; state 2 without one, or state
        // 7, resolves to content.
        int shown = mViewState > 0 && mViewState < 4 && mStateViews[mViewState] != null ? mViewState : VIEW_STATE_CONTENT;
        if (mContentView != null) {
            mContentView.setVisibility(shown == VIEW_STATE_CONTENT ? VISIBLE : GONE);
        }
        // Starts at 1 because slot 0 is never used.
        for (int i = 1; i < 4; i++) {
            if (mStateViews[i] != null) {
                mStateViews[i].setVisibility(i == shown ? VISIBLE : GONE);
            }
        }
    }
}
