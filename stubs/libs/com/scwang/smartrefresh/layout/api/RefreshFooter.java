// Stand-in for SmartRefreshLayout's footer interface.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
