// Stand-in for the Hyphenate IM error codes (the values the SDK uses).
package com.hyphenate;

public class EMError {

    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
    public static final int USER_KICKED_BY_CHANGE_PASSWORD = 216;
    public static final int SERVER_NOT_REACHABLE = 300;
}
