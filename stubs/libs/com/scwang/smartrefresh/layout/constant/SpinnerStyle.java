// Stand-in for SmartRefreshLayout's header/footer styles (this stand-in moves them with the content: Translate).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
