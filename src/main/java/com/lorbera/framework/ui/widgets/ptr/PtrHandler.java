package com.lorbera.framework.ui.widgets.ptr;

import android.view.View;

/**
 * 下拉刷新回调
 */
public interface PtrHandler {

    /**
     * 开始刷新
     */
    void onRefreshBegin(PtrFrameLayout frame);

    /**
     * 当前是否可以下拉刷新（通常是内容已滚动到顶部）
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);
}
