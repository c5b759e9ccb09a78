// Stand-in for JiaoZi's media engine interface: a player's mediaInterface is only set while a video is decoded,
// which never happens here (no decoder), so it stays null.
package cn.jzvd;

public abstract class JZMediaInterface {

    public abstract void seekTo(long time);

    public abstract void setSpeed(float speed);
}
