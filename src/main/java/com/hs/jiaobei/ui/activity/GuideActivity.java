/*
 * Shows three full-screen guide images in a ViewPager; tapping the third image saves the guide
 * flag, opens the login screen and closes this activity. actionStart launches the screen,
 * initViewsAndEvents finds the pager, and initViews builds the three pages and attaches
 * GuideAdapter.
 */
package com.hs.jiaobei.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.R;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */

public class GuideActivity extends BaseActivity {

    private ViewPager viewPagerYD;
    private GuideAdapter vpAdapter;
    // 界面列表
    private List<View> views;


    /**
     * Static launcher that starts this activity from any Context without extras.
     */
    public static void actionStart(Context context) {
        Intent starter = new Intent(context, GuideActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        viewPagerYD = (ViewPager) $(R.id.viewPagerYinDaoYe);
        initViews();
    }

    /**
     * 初始化引导页
     */
    public void initViews() {

        views = new ArrayList<View>();
        // Exactly three pages are built, each an ImageView filling a LinearLayout; index 0 and 1
        // get the first two images and index 2 gets the third.
        for (int i = 0; i < 3; i++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(lp);

            ImageView imageView = new ImageView(mContext);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (i == 0) {
                imageView.setImageResource(R.drawable.guide_01);
            } else if (i == 1) {
                imageView.setImageResource(R.drawable.guide_02);
            } else {
                imageView.setImageResource(R.drawable.guide_03);
                // Only the last page has a click listener, so the guide can be left only by
                // tapping that page.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores false for the guide flag before opening login; finish() then
                        // removes this screen from the back stack.
                        AppPreferences.setGuideShow(false);
                        LoginActivity.actionStart(mContext);
                        finish();
                    }
                });
            }
            linearLayout.addView(imageView);
            views.add(linearLayout);
        }
        vpAdapter = new GuideAdapter(views);
        // Finds the same pager id as initViewsAndEvents, so it returns the view already held in
        // viewPagerYD.
        viewPagerYD = (ViewPager) findViewById(R.id.viewPagerYinDaoYe);
        viewPagerYD.setAdapter(vpAdapter);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_guide;
    }

    public class GuideAdapter extends PagerAdapter {
        private List<View> views;

        public GuideAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null page list gives a count of 0, so the pager shows nothing instead of failing.
            if (views != null) {
                return views.size();
            }
            return 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // The page view itself is returned as the key object, which isViewFromObject matches
            // by identity.
            return views.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
