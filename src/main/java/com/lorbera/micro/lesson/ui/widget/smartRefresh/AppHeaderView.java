/*
 * A pull-to-refresh header for the SmartRefresh layout that inflates a classic header layout
 * holding a rotating arrow view, an animated progress image and a title text, and swaps among them
 * as the layout reports progress. The layout calls onStateChanged for the pull and release phases,
 * which flip the arrow. It calls onReleased, or onStateChanged with Refreshing, to show the
 * progress image, and onFinish to show a completed or failed text. Both flip animations are built
 * once in the constructor and reused. Each state method clears the arrow's current animation
 * before it starts another, so flips never stack.
 */
package com.lorbera.micro.lesson.ui.widget.smartRefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class AppHeaderView extends FrameLayout implements RefreshHeader {

    /**
     * Header view components
     */
    private View mRotateView;

    private ImageView mProgressBar;
    private TextView mTitleTextView;

    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    /**
     * Duration in milliseconds for both flips. buildAnimation reads it once in the constructor, so
     * changing it later does not affect the animations already built.
     */
    private int mRotateAniTime = 150;

    public AppHeaderView(Context context) {
        this(context, null);
    }

    public AppHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View header = LayoutInflater.from(getContext()).inflate(R.layout.ptr_classic_default_header, this);
        // Only the two animation fields are touched here, so this can run before the child views
        // are looked up. It must run before any state method, because those start these
        // animations.
        buildAnimation();

        mRotateView = header.findViewById(R.id.ptr_classic_header_rotate_view);
        mTitleTextView = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        mProgressBar = (ImageView) header.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);

        // The image's drawable is cast to a frame animation and started once for the life of the
        // view. If the drawable is missing or of another type, the exception is swallowed and the
        // image is shown without animation.
        try {
            ((AnimationDrawable) mProgressBar.getDrawable()).start();
        } catch (Exception e) {
        }

    }

    /**
     * needAnimator is true only when the pull goes back from ReleaseToRefresh. The arrow then
     * turns from -180 back to 0 degrees. Otherwise the animation is just cleared, so the arrow
     * shows at rest.
     */
    private void crossRotateLineFromBottomUnderTouch(boolean needAnimator) {
        mProgressBar.setVisibility(View.GONE);
        mRotateView.setVisibility(View.VISIBLE);
        mRotateView.clearAnimation();
        if (needAnimator) {
            mRotateView.startAnimation(mReverseFlipAnimation);
        }
        mTitleTextView.setText(getResources().getString(R.string.cube_ptr_pull_down_to_refresh));
    }

    /**
     * Turns the arrow from 0 to -180 degrees. Because fill-after is set, it stays at -180 until
     * the next clear.
     */
    private void crossRotateLineFromTopUnderTouch() {
        mProgressBar.setVisibility(View.GONE);
        mRotateView.setVisibility(View.VISIBLE);
        mRotateView.clearAnimation();
        mRotateView.startAnimation(mFlipAnimation);
        mTitleTextView.setText(R.string.cube_ptr_release_to_refresh);
    }

    /**
     * The arrow's animation is cleared before hiding it, so the next pull starts from an unrotated
     * arrow.
     */
    private void changeStatusLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRotateView.clearAnimation();
        mRotateView.setVisibility(View.GONE);
        mTitleTextView.setText("加载中");
    }

    /**
     * The reverse flip is started and the arrow is hidden at once, so the flip is not seen. It
     * only resets the arrow's angle for the next pull.
     */
    private void loadCompleted() {
        mRotateView.clearAnimation();
        mRotateView.startAnimation(mReverseFlipAnimation);
        mRotateView.setVisibility(GONE);
        mProgressBar.setVisibility(GONE);
        mTitleTextView.setText("加载完成");
    }

    /**
     * Same view handling as loadCompleted; only the title text differs.
     */
    private void loadFailed() {
        mRotateView.clearAnimation();
        mRotateView.startAnimation(mReverseFlipAnimation);
        mRotateView.setVisibility(GONE);
        mProgressBar.setVisibility(GONE);
        mTitleTextView.setText("加载失败");
    }

    /**
     * Both rotations pivot on the arrow's own centre (0.5, 0.5 relative to itself), run linearly,
     * and keep their end angle after finishing.
     */
    private void buildAnimation() {
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(mRotateAniTime);
        mFlipAnimation.setFillAfter(true);

        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(mRotateAniTime);
        mReverseFlipAnimation.setFillAfter(true);
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down with the pulled content rather than stay fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {

    }

    @Override
    public void onPulling(float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {

    }

    /**
     * Shows the same loading view as the Refreshing state, so the progress image appears on
     * whichever of the two callbacks comes first.
     */
    @Override
    public void onReleased(RefreshLayout layout, int height, int extendHeight) {
        changeStatusLoading();
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    /**
     * Picks the finish text from success. The returned 200 is the number of milliseconds the
     * library keeps this finish state on screen before it closes the header.
     */
    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (success) {
            loadCompleted();
        } else {
            loadFailed();
        }
        return 200;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only three states change the view; None and every other state leave it as it is.
        switch (newState) {
            case None:
                break;
            case PullDownToRefresh:
                boolean needAnimator = oldState == RefreshState.ReleaseToRefresh;
                crossRotateLineFromBottomUnderTouch(needAnimator);
                break;
            case Refreshing:
                changeStatusLoading();
                break;
            case ReleaseToRefresh:
                crossRotateLineFromTopUnderTouch();
                break;
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public View getView() {
        return AppHeaderView.this;
    }
}
