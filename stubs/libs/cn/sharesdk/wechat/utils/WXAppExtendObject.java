// Stand-in for the WeChat app-extension media object (extInfo is the app's own payload).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
