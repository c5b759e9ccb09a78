// Stand-in for the AMap location client: no location service here, so startLocation reports an error result
// (non-zero error code with its text) to the listener on the main thread, as the SDK does when locating fails.
// onDestroy drops the listener and any result not yet reported.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** 定位服务不可用 */
    private static final int ERROR_LOCATION_UNAVAILABLE = 9;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(new AMapLocation(ERROR_LOCATION_UNAVAILABLE, "定位服务不可用"));
                }
            }
        });
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }
}
