// Stand-in for the Hyphenate IM connection listener (told when the stand-in service ends the session).
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int errorCode);
}
