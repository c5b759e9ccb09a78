/*
 * Shows a short toast with the given text.
 */
package com.lorbera.recordvideo.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * 短时间提示
     */
    public static void s(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
