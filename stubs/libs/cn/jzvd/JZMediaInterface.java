// Stand-in for JiaoZi's media engine interface: a player's mediaInterface is set while a video plays (by time, as
// Jzvd's engine does: seeking moves its position, the speed how fast it runs) and is null again after reset.
package cn.jzvd;

public abstract class JZMediaInterface {

    public abstract void seekTo(long time);

    public abstract void setSpeed(float speed);
}
