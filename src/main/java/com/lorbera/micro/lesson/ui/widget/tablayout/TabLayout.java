/*
 * A horizontal row of text tabs with one selected tab, plus optional two-way sync with a
 * ViewPager. Tabs are created with newTab and appended with addTab, and every selection change
 * goes through selectTab, which restyles the old and new tabs and then notifies a snapshot of the
 * registered listeners. setupWithViewPager rebuilds the tabs from the adapter's page titles, then
 * registers a page-change listener that selects the matching tab and a tab listener that moves the
 * pager, detaching those from any earlier setup first.
 */
package com.lorbera.micro.lesson.ui.widget.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向选项卡：每个 Tab 是一段文字，选中的加粗变色并在下方显示指示条。
 * 添加的第一个 Tab 自动选中；setupWithViewPager 后与 ViewPager 双向联动。
 */
public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    private static final int COLOR_SELECTED = 0xFF149EFF;
    private static final int COLOR_NORMAL = 0xFF666666;

    /**
     * List order defines each tab's position; positions are set on add and never renumbered
     * because tabs are only removed all at once during a rebuild.
     */
    private final List<Tab> mTabs = new ArrayList<>();
    /**
     * Kept in registration order; addOnTabSelectedListener rejects duplicates.
     */
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private Tab mSelectedTab;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Kept so a later setupWithViewPager can unregister the previous pager's tab listener.
     */
    private OnTabSelectedListener mPagerTabListener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        // Position is the index the tab will occupy in mTabs, so the third tab added gets 2.
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        // Zero width with weight 1 spreads the tabs evenly across the layout.
        addView(tab.mView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Only the first tab added, or the first after a rebuild, is selected automatically,
        // firing onTabSelected on listeners already registered.
        if (mSelectedTab == null) {
            selectTab(tab);
        }
    }

    public Tab getTabAt(int index) {
        // Out-of-range indexes give null instead of throwing; the pager sync checks for null when
        // page and tab counts differ.
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * 用 ViewPager 的页面标题重建 Tab：点 Tab 翻页，翻页时选中对应 Tab
     */
    public void setupWithViewPager(final ViewPager viewPager) {
        // Previous pager listeners are detached first so repeated setup calls do not stack
        // duplicate syncing.
        if (mPagerTabListener != null) {
            mListeners.remove(mPagerTabListener);
        }
        if (mViewPager != null && mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mTabs.clear();
        removeAllViews();
        // Clearing the selection makes addTab auto-select the first rebuilt tab.
        mSelectedTab = null;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // The old pager tab listener was removed above and the new one is not yet added,
                // so the auto-selection of tab 0 here does not move the pager.
                addTab(newTab().setText(adapter.getPageTitle(i)));
            }
            Tab current = getTabAt(viewPager.getCurrentItem());
            // The pager's current page is mirrored next: with current item 2, addTab selects tab 0
            // first and this line then selects tab 2, while the pager itself stays where it is.
            if (current != null && current != mSelectedTab) {
                selectTab(current);
            }
        }
        mViewPager = viewPager;
        mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Tab tab = getTabAt(position);
                // The identity check means a page change caused by a tab tap finds that tab
                // already selected and fires no onTabReselected.
                if (tab != null && tab != mSelectedTab) {
                    selectTab(tab);
                }
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
        mPagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        addOnTabSelectedListener(mPagerTabListener);
    }

    private void selectTab(Tab tab) {
        Tab old = mSelectedTab;
        // Listeners are iterated over a copy so a callback that adds or removes listeners does not
        // disturb the loop.
        List<OnTabSelectedListener> listeners = new ArrayList<>(mListeners);
        // Selecting the current tab again only fires onTabReselected, with no restyling and no
        // unselect or select callbacks.
        if (old == tab) {
            for (OnTabSelectedListener l : listeners) {
                l.onTabReselected(tab);
            }
            return;
        }
        // mSelectedTab is set before either updateView call because updateView styles a tab from
        // isSelected.
        mSelectedTab = tab;
        // Unselect callbacks fire before select callbacks, and by then the new tab is already
        // recorded as selected.
        if (old != null) {
            old.updateView();
            for (OnTabSelectedListener l : listeners) {
                l.onTabUnselected(old);
            }
        }
        tab.updateView();
        for (OnTabSelectedListener l : listeners) {
            l.onTabSelected(tab);
        }
    }

    public class Tab {
        private CharSequence mText;
        /**
         * Stays -1 until addTab places the tab in mTabs.
         */
        private int mPosition = -1;
        private final LinearLayout mView;
        private final TextView mTextView;
        private final View mIndicator;

        private Tab() {
            mView = new LinearLayout(getContext());
            mView.setOrientation(VERTICAL);
            mView.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = dp(12);
            mView.setPadding(pad, 0, pad, 0);
            mTextView = new TextView(getContext());
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mTextView.setSingleLine();
            // The text takes the remaining height through weight 1, and the fixed 20 by 2 dp
            // indicator sits below it.
            mView.addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
            mIndicator = new View(getContext());
            mIndicator.setBackgroundColor(COLOR_SELECTED);
            mView.addView(mIndicator, new LayoutParams(dp(20), dp(2)));
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
            // A fresh tab is not mSelectedTab, so it starts styled as unselected.
            updateView();
        }

        public Tab setText(CharSequence text) {
            mText = text;
            mTextView.setText(text);
            return this;
        }

        public CharSequence getText() {
            return mText;
        }

        public int getPosition() {
            return mPosition;
        }

        public boolean isSelected() {
            return mSelectedTab == this;
        }

        public void select() {
            // Tabs not in mTabs, such as ones from newTab that were never added or ones dropped by
            // a rebuild, ignore select.
            if (mTabs.contains(this)) {
                selectTab(this);
            }
        }

        private void updateView() {
            boolean selected = isSelected();
            mTextView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            mTextView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            mIndicator.setVisibility(selected ? VISIBLE : INVISIBLE);
        }
    }

    private int dp(float value) {
        // The result is truncated to int, for example dp(12) gives 36 px at density 3.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
