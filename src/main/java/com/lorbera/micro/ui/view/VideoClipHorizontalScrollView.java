/*
 * Horizontal scroll container that passes each scroll position change on to one optional listener.
 */
package com.lorbera.micro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 剪辑时间轴的横向滚动容器，滚动位置变化时通知页面
 */
public class VideoClipHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollChanged {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChanged mOnScrollChanged;

    public VideoClipHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
        mOnScrollChanged = onScrollChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first so the base view finishes its own handling; the listener then receives
        // the new left offset l and the previous oldl.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChanged != null) {
            mOnScrollChanged.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
