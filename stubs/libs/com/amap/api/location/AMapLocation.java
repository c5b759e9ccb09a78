// Stand-in for the AMap location result: carries either a position (error code 0) or an error code and text.
package com.amap.api.location;

public class AMapLocation {

    private final int mErrorCode;
    private final String mErrorInfo;

    AMapLocation(int errorCode, String errorInfo) {
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public double getLongitude() {
        return 0;
    }

    public double getLatitude() {
        return 0;
    }

    public String getAddress() {
        return "";
    }
}
