/*
 * Makes the status bar transparent on Android 6.0 and later, draws content beneath it with dark or
 * light icons, and sizes a title view to sit under the bar. setLightMode and setDarkMode both go
 * through setMode, which rewrites window flags and system UI visibility.
 * setTitleViewHeightWithStatusBar reads the bar height from getStatusBarHeight and uses the same
 * 6.0 cutoff, so the layout shift and the title padding turn on together.
 */
package com.lorbera.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏（6.0 及以上）：状态栏透明，内容延伸到状态栏下面，标题栏用
 * setTitleViewHeightWithStatusBar 让出状态栏的高度
 */
public class StatusBarUtil {

    /**
     * 浅色状态栏，黑色字体图标
     */
    public static void setLightMode(Activity activity) {
        setMode(activity, true);
    }

    /**
     * 深色状态栏，白色字体图标
     */
    public static void setDarkMode(Activity activity) {
        setMode(activity, false);
    }

    private static void setMode(Activity activity, boolean light) {
        // Below M the light-status-bar flag does not exist, so the window is left untouched.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar would draw a dim scrim, and the window must draw bar
        // backgrounds for the transparent color to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // Existing visibility bits are kept. LAYOUT_FULLSCREEN puts content under the bar, and
        // LAYOUT_STABLE keeps the insets steady.
        int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // OR sets the light flag and AND with its complement clears it, leaving every other bit as
        // it was.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimen, and the method then reports a
        // height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 标题栏高度设为 titleHeightRes 加状态栏高度，并以状态栏高度为上内边距（6.0 以下只用标题高度）
     */
    public static void setTitleViewHeightWithStatusBar(Context context, View titleView, int titleHeightRes) {
        // Example: a 48dp title at 3x density is 144px, so with a 72px bar the height becomes 216
        // and the top padding 72. Below M the height is 144 and the top padding is reset to 0.
        int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getStatusBarHeight(context) : 0;
        // getLayoutParams must be non-null, so the view needs params from inflation or from a
        // parent before this is called.
        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        params.height = context.getResources().getDimensionPixelSize(titleHeightRes) + statusBarHeight;
        titleView.setLayoutParams(params);
        titleView.setPadding(titleView.getPaddingLeft(), statusBarHeight, titleView.getPaddingRight(),
                titleView.getPaddingBottom());
    }
}
