// Stand-in for the WeChat media message that ShareSDK hands to WechatHandlerActivity.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    /** 消息携带的媒体对象 */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
