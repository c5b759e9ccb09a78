/*
 * Home-screen image carousel: setImagesUrl loads the address list, builds one dot per image and
 * installs a ViewPager adapter that repeats the images across many pages. With more than one image
 * the pager starts in the middle of that range so it can scroll either way, and a Runnable
 * advances one page every four seconds. Touches, attach and detach stop or restart the Runnable.
 * Page changes recolour the dots, and each page's click reports its index in the address list.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorbera.framework.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：网络图片地址列表，多于一张时循环自动翻页（4 秒），底部圆点指示，点击回调真实位置
 */
public class FlyBannerHome extends FrameLayout {

    private static final long INTERVAL = 4000;

    private ViewPager mViewPager;
    private LinearLayout mPointContainer;
    private final List<String> mImageUrls = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Moves one page forward and reposts itself, so after the first post it keeps running until
     * removeCallbacks is called or the list has one image or fewer.
     */
    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            if (mImageUrls.size() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public FlyBannerHome(Context context) {
        this(context, null);
    }

    public FlyBannerHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPointContainer = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mPointContainer, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }
        });
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setImagesUrl(List<String> urls) {
        // Stopping auto-play first keeps a pending advance from running against the old page
        // count.
        removeCallbacks(mAutoPlay);
        mImageUrls.clear();
        if (urls != null) {
            mImageUrls.addAll(urls);
        }
        mPointContainer.removeAllViews();
        // A single image or none gets no dots.
        for (int i = 0; mImageUrls.size() > 1 && i < mImageUrls.size(); i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            mPointContainer.addView(point, lp);
        }
        mViewPager.setAdapter(new BannerAdapter());
        // 多张时从中间开始，可以左右无限循环
        int start = mImageUrls.size() > 1 ? mImageUrls.size() * 1000 : 0;
        mViewPager.setCurrentItem(start, false);
        updatePoints(start);
        startAutoPlay();
    }

    private void updatePoints(int position) {
        int count = mPointContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            // Maps a pager position onto a dot; with no dots, count is 0 and the loop body with
            // its modulo never runs.
            d.setColor(i == position % count ? 0xFFFFFFFF : 0x80FFFFFF);
            mPointContainer.getChildAt(i).setBackground(d);
        }
    }

    private void startAutoPlay() {
        // Removing before posting keeps a single pending callback even when startAutoPlay is
        // called repeatedly.
        removeCallbacks(mAutoPlay);
        if (mImageUrls.size() > 1) {
            postDelayed(mAutoPlay, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Auto-play pauses while a finger is down and restarts with a fresh four-second delay
            // on release or cancel.
            removeCallbacks(mAutoPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback on detach stops the view from posting to itself while off screen;
        // onAttachedToWindow restarts it.
        removeCallbacks(mAutoPlay);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // More than one image gives 2000 copies of the list, one image gives a single page and
            // none gives zero, so instantiateItem is never asked for a page of an empty list.
            return mImageUrls.size() > 1 ? mImageUrls.size() * 2000 : mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages repeat the list: with 3 images, page 3001 shows and reports image 1.
            final int realPosition = position % mImageUrls.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderHelper.displayImage(mImageUrls.get(realPosition), imageView, 0);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(realPosition);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
