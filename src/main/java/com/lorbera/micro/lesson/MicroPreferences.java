/*
 * Stores in preferences the top offset of the floating avatar of the micro-lesson representative,
 * using the helpers inherited from BasePreferences.
 */
package com.lorbera.micro.lesson;

import android.content.SharedPreferences;

import com.lorbera.framework.BasePreferences;

/**
 * 微课模块的本地存储
 */
public class MicroPreferences extends BasePreferences {

    /**
     * 课代表悬浮头像距顶部的距离（px），没有保存过时返回 -1
     */
    public static int getRepresentativeAvatarMarginTop() {
        // This key must match the one the setter writes.
        return getPrefs().getInt("representative_avatar_margin_top", -1);
    }

    public static void setRepresentativeAvatarMarginTop(int marginTop) {
        SharedPreferences.Editor ed = getPrefs().edit();
        ed.putInt("representative_avatar_margin_top", marginTop);
        // Commits through the inherited submit helper under the same key that the getter reads.
        submit(ed);
    }
}
