// Stand-in for the ShareSDK platform type: names a share target in PlatformActionListener callbacks (no platform is available here).
package cn.sharesdk.framework;

public class Platform {

    /** 分享操作 */
    public static final int ACTION_SHARE = 9;
}
