/*
 * Shows the user's saved items in three tabbed pages, one fragment per category. fragmentArray and
 * titleArray are parallel arrays: index i of one gives the tab title for the page at index i of
 * the other, so both must change together. The tabs are custom views built by setTabs; the
 * ViewPager and TabLayout are linked by two listeners so swiping and tapping stay in sync. Leaving
 * with back posts an EventBus event.
 */
package com.hs.jiaobei.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.ui.fragment.UserCollectedClassCircleFragment;
import com.hs.jiaobei.ui.fragment.UserCollectedNewsFragment;
import com.hs.jiaobei.ui.fragment.UserCollectedRepositoryFragment;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;

import de.greenrobot.event.EventBus;

public class UserCollectedActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyViewPagerAdapter mAdapter;
    private Fragment[] fragmentArray;
    private String[] titleArray;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_collected;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("我的收藏", true);

        fragmentArray = new Fragment[]{
                new UserCollectedRepositoryFragment(),
                new UserCollectedClassCircleFragment(),
                new UserCollectedNewsFragment()
        };

        titleArray = new String[]{
                "资源",
                "校园生活",
                "校园头条"
        };

        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        setTabs(mTabLayout, getLayoutInflater(), titleArray);

        mAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // An offscreen limit of 2 with three pages keeps every fragment alive, so switching tabs
        // does not rebuild neighbouring pages.
        mViewPager.setPageTransformer(false, null);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(2);

        // These two listeners give two-way sync: page swipes update the selected tab, and tab taps
        // move the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

    }

    /**
     * Adds one tab per title in order, each using an inflated custom layout whose tv_tab holds the
     * title; tab count thus comes from titles, not from the adapter.
     */
    private void setTabs(TabLayout tabLayout, LayoutInflater inflater, String[] titles) {
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = inflater.inflate(R.layout.tab_item_user_collected, null);
            tab.setCustomView(view);
            TextView tv_tab = view.findViewById(R.id.tv_tab);
            tv_tab.setText(titles[i]);
            tabLayout.addTab(tab);
        }
    }


    /**
     * ViewPager适配器
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the preallocated fragment instance for the position, so the adapter's page
            // count and ordering follow fragmentArray exactly.
            return fragmentArray[position];
        }

        @Override
        public int getCount() {
            return fragmentArray.length;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posts EventCenter code -117 after the normal back handling, so subscribers are told
        // about leaving this screen.
        EventBus.getDefault().post(new EventCenter(-117));
    }
}
