/*
 * Adds a classic header to PtrFrameLayout: the header is inflated from ptr_classic_default_header,
 * its rotating arrow, animated progress image and title are kept in fields, and it is handed to
 * setHeaderView. onPtrUIChange then updates these three views for each status and offset it
 * receives.
 */
package com.lorbera.framework.ui.widgets.ptr;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.R;

/**
 * 带经典头部（箭头 + 文字 + 加载动画，布局 ptr_classic_default_header）的下拉刷新容器
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private View mRotateView;
    private ImageView mProgressBar;
    private TextView mTitleTextView;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot false, so this call alone does not add it as a child.
        View header = LayoutInflater.from(context).inflate(R.layout.ptr_classic_default_header, this, false);
        mRotateView = header.findViewById(R.id.ptr_classic_header_rotate_view);
        mProgressBar = (ImageView) header.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
        mTitleTextView = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        setHeaderView(header);
    }

    @Override
    protected void onPtrUIChange(int status, boolean underTouch, int offset) {
        boolean loading = status == STATUS_LOADING;
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        // The arrow shows only while pulling; loading and complete both hide it.
        mRotateView.setVisibility(loading || status == STATUS_COMPLETE ? GONE : VISIBLE);
        Drawable d = mProgressBar.getDrawable();
        // The progress animation runs only in the loading status and is stopped in every other
        // one.
        if (d instanceof AnimationDrawable) {
            if (loading) {
                ((AnimationDrawable) d).start();
            } else {
                ((AnimationDrawable) d).stop();
            }
        }
        if (loading) {
            mTitleTextView.setText("加载中...");
        } else if (status == STATUS_COMPLETE) {
            mTitleTextView.setText("刷新完成");
        } else {
            // At or past the refresh offset the arrow turns 180 degrees and the text says release;
            // with a threshold of 100, offset 120 shows release and 80 shows pull down.
            boolean overRefreshLine = offset >= getOffsetToRefresh();
            mRotateView.setRotation(overRefreshLine ? 180 : 0);
            mTitleTextView.setText(overRefreshLine ? R.string.cube_ptr_release_to_refresh : R.string.cube_ptr_pull_down_to_refresh);
        }
    }
}
