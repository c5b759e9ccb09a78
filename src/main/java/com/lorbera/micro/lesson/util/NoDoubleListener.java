/*
 * Base click listener that passes clicks to onNoDoubleClick only when more than 1000 ms passed
 * since the last passed click.
 */
package com.lorbera.micro.lesson.util;

import android.view.View;

/**
 * 防止重复点击：距上次有效点击不足 1 秒的点击被忽略
 */
public abstract class NoDoubleListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Dropped clicks leave lastClickTime unchanged, and a click exactly 1000 ms later is still
        // dropped.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
