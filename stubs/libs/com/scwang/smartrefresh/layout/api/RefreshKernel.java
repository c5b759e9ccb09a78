// Stand-in for SmartRefreshLayout's kernel handle, given to a header/footer in onInitialized (this stand-in offers it no operations).
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
