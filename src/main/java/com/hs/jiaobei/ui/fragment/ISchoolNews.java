/*
 * Declares one callback that asks an implementer to refresh its data.
 */
package com.hs.jiaobei.ui.fragment;

public interface ISchoolNews {
    /**
     * 更新数据
     * */
    void update();
}
