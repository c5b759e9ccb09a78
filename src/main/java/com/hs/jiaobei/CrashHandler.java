/*
 * Replaces the process-wide uncaught-exception handler. A crash while the app is in the foreground
 * then shows a toast, relaunches the launch activity and kills the process. init must run first:
 * it stores the context used by every later step and keeps the previous handler. That previous
 * handler receives the crash when the app is in the background or the throwable is null. A crash
 * while MainActivity is last in the activity list also wipes cached user data and the push alias
 * and tags before the restart.
 */
package com.hs.jiaobei;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.MyActivityManager;
import com.lorbera.framework.utils.AppUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.UserPreferences;

import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private String TAG = "CrashHandler_";
    private static CrashHandler INSTANCE;
    private Context mContext;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        // Created lazily on the first call; calling init on that same instance installs it.
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // The previous handler is captured before being replaced. It may be null, in which case
        // every crash takes the restart path.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TLog.i(TAG, "uncaughtException");
        // A background crash goes to the previous handler. If there is none, execution falls
        // through to the toast-and-restart path below, as the null-throwable check does.
        if (AppUtil.isRunInBackground(mContext)) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
                return;
            }
        }
        if (ex == null) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
                return;
            }
        }
        if(isCrashInMainActivity()){
            clearUserCahce();
        }

        // The toast is posted from its own thread; the 1000 ms sleep below gives it time to appear
        // before the process is killed.
        showToast(mContext, "抱歉，程序出现异常，即将重新启动");
        // 睡眠1秒，让吐司显示完，再关闭所有的activity
        SystemClock.sleep(1000);
        //restart app
        mContext.startActivity(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()));
        // Order is: start the launch intent, finish all tracked activities, kill the process.
        // exit(1) runs only if killProcess returns.
        MyActivityManager.getInstance().finishAllActivity(); //关闭所有activity
        //杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /** 判断当前奔溃的activity是不是首页 */
    private boolean isCrashInMainActivity() {
        List<Activity> list = MyActivityManager.getInstance().getActivityList();
        if (list == null || list.size() == 0) {
            return false;
        } else {
            // Only the last entry of the manager's list is checked; a null or empty list counts as
            // false.
            if (list.get(list.size() - 1) instanceof MainActivity) {
                return true;
            }
            return false;
        }
    }

    /** 弹出Toast消息 **/
    private void showToast(final Context context, final String msg) {
        // 子线程中显示吐司，其实是告诉UI线程显示吐司
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A Toast needs a Looper on the thread that shows it, so this worker prepares one
                // and loops. loop does not return, so the thread lives until the process is
                // killed.
                Looper.prepare(); // 初始化Looper
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                Looper.loop(); // 开始循环
            }
        }).start();
    }

    /** 清除用户缓存 */
    private void clearUserCahce() {
        // This also removes the home menu list, which the framework listener's tokenOut leaves in
        // place.
        UserPreferences.removeUserInfo();
        UserPreferences.removeCurrentUserRole();
        UserPreferences.removeClassList();
        UserPreferences.removeHomeMenuList();
        //清除别名，标签
        FrameworkLibManager.getLibListener().clearJpushAliasAndTag();
    }
}
