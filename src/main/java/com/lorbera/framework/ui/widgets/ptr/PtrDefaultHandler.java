/*
 * Default pull check for a pull-to-refresh handler: a pull may start only when the content is null
 * or cannot scroll up any further, so it sits at its top.
 */
package com.lorbera.framework.ui.widgets.ptr;

import android.view.View;

/**
 * 默认实现：内容不能再向上滚动（已在顶部）时允许下拉
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
