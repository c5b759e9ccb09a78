package com.hs.jiaobei.config;

/**
 * 全局常量
 */

public class AppConstants {
    //正式线
    public static final String HOST_SERVER = "https://api.school-app.example";
    //测试线
    public static final String HOST_TEST_SERVER = "https://stg.school-app.example";
    //本地测试
    public static final String HOST_DEV_SERVER = "http://192.168.1.200:8765";

    //微信测试
    public static final String WX_DEV_SERVER = "http://tst.school-app.example";
    //微信测试
    public static final String WX_TEST_SERVER = "http://stg.school-app.example";
    //微信-正式
    public static final String WX_SERVER = "https://wx.school-app.example";

    //app种类
    public static final int APP_TYPE = 1;
    //H5班牌服务地址
    //h5测试环境配置
    public static final String H5_TEST_SERVER = "https://h5-bucket.oss.example/app-teacher-test/index.html";
    //h5正式环境配置
    public static final String H5_SERVER = "https://h5-bucket.oss.example/app-teacher/index.html";
    //h5开发环境配置
    public static final String H5_DEV_SERVER = "http://192.168.1.200:8989/app-teacher/index.html";

    //wxID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    //校园key -正式

    public static String IM_KEY = "YOUR_IM_KEY";
    //校园key -测试
    public static String IM_KEY_TEST = "YOUR_IM_KEY_TEST";



    //进入回放界面的requestCode
    public static final int REQUEST_CODE_PLAY_VIDEO = 101;

    //事件Code录像已播放时间改变
    public static final int EVENTCODE_VIDEO_THUMBNAIL_CHANGED = 1001;

}
