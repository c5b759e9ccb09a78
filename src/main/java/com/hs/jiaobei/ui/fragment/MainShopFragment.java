/*
 * Shows the shop tab as a lazily loaded fragment with a title bar that has no back button. It
 * stretches its root layout to fill the parent and puts the status bar into light mode, both at
 * setup and whenever the tab is shown again.
 */
package com.hs.jiaobei.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hs.jiaobei.R;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.utils.StatusBarUtil;

public class MainShopFragment extends BaseLazyFragment {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_main_tab_shop;
    }

    @Override
    protected void initViewsAndEvents() {
        StatusBarUtil.setLightMode(getActivity());
        initTitleBar(getResources().getString(R.string.tab_shop));
        mTitleBarView.setBackVisibility(View.GONE);

        LinearLayout llChild = $(R.id.ll_root);
        // Forces ll_root to MATCH_PARENT in both directions, whatever the layout file declares;
        // setLayoutParams applies the change.
        ViewGroup.LayoutParams lp = llChild.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        llChild.setLayoutParams(lp);
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Light mode is reapplied only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            StatusBarUtil.setLightMode(getActivity());
        }
    }
}
