/*
 * Shows short messages, keeping at most one Toast from this instance on screen by cancelling the
 * previous one before creating the next.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息：同一时间只保留一个 Toast，新消息替换旧消息
 */
public class CustomToast {

    private Context mContext;
    private Toast mToast;

    public CustomToast(Context context) {
        // The application context is used when available, so the Toast does not keep a reference
        // to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void showMessage(String msg) {
        showMessage(msg, Toast.LENGTH_SHORT);
    }

    public void showMessage(int resId) {
        showMessage(mContext.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT / LENGTH_LONG，或毫秒数（超过 2000 按长时间显示）
     */
    public void showMessage(String msg, int duration) {
        if (msg == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // LENGTH_LONG or any value over 2000, such as 3000, shows long; everything else, including
        // 1500 and LENGTH_SHORT, shows short.
        int d = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        mToast = Toast.makeText(mContext, msg, d);
        mToast.show();
    }
}
