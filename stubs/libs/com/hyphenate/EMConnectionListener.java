// Stand-in for the Hyphenate IM connection listener (the stand-in client never connects, so it is never called).
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int errorCode);
}
