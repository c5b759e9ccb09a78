// Stand-in for SmartRefreshLayout's layout interface, as headers, footers and listeners see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** 主题颜色（颜色资源 id） */
    RefreshLayout setPrimaryColorsId(int... primaryColorId);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
