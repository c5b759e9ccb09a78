// Stand-in for Bugly's upgrade settings: holds the app's upgrade dialog layout and lifecycle listener; no upgrade check runs here.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.ui.UILifecycleListener;

public class Beta {

    public static int upgradeDialogLayoutId;

    public static UILifecycleListener<UpgradeInfo> upgradeDialogLifecycleListener;
}
