// Stand-in for SmartRefreshLayout's header interface.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
