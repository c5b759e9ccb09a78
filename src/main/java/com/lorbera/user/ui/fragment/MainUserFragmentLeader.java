/*
 * Leader variant of the tab: isLeader returns true, which selects the leader role icon.
 */
package com.lorbera.user.ui.fragment;

/**
 * 领导角色的"我的"
 */
public class MainUserFragmentLeader extends BaseMainUserFragment {

    @Override
    protected boolean isLeader() {
        return true;
    }
}
