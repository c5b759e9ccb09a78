// Stand-in for the Hyphenate IM client options: only the app key is kept.
package com.hyphenate.chat;

public class EMOptions {

    private String mAppKey;

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }
}
