// Stand-in for ShareSDK's WeChat callback activity: no WeChat here, so no request ever arrives and it closes at once.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    /** 微信请求打开本应用 */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** 微信请求显示消息 */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
