/*
 * A base Activity that builds shared helpers in onCreate and registers the screen with EventBus
 * and the MyActivityManager stack, then undoes both in onDestroy. Subclasses give the layout id,
 * read extras and set up views through three abstract hooks. Events arrive on the main thread and
 * pass to onEventComming, whose default handling closes screens or shows a server-down dialog.
 * Activity and permission results are also forwarded to the first NativeWebView found in the
 * window.
 */
package com.lorbera.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorbera.framework.MyActivityManager;
import com.lorbera.framework.R;
import com.lorbera.framework.eventbus.BaseEventConstants;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.widgets.CustomToast;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.framework.utils.DialogUtil;

import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Activity 基类。onCreate 顺序：公共成员 → getBundleExtras（仅当 Intent 带 extras）→
 * getContentViewLayoutID / setContentView（id 不为 0 时）→ 注册 EventBus、入栈 → initViewsAndEvents。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so all Activities share it; each onCreate overwrites it with its own simple class
     * name.
     */
    protected static String TAG_LOG = null;

    protected Context mContext;
    protected DialogUtil mDialog;
    protected CustomToast mToast;
    protected Handler mHandler;
    protected TitleBarView mTitleBarView;
    /**
     * onCreate 收到的状态，initViewsAndEvents 中可判断是否为重建
     */
    protected Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept in a field because initViewsAndEvents takes no arguments.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        mContext = this;
        TAG_LOG = getClass().getSimpleName();
        mDialog = new DialogUtil(this);
        mToast = new CustomToast(this);
        // Runs on the main looper; onDestroy clears its queue so that delayed posts do not run
        // after the screen is gone.
        mHandler = new Handler(Looper.getMainLooper());

        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            // Skipped when the Intent has no extras, so a subclass cannot count on this hook
            // running.
            getBundleExtras(extras);
        }
        int layoutId = getContentViewLayoutID();
        // A layout id of 0 skips setContentView, leaving the subclass to set its content itself.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // Registering before initViewsAndEvents means events posted during setup already reach
        // this screen.
        EventBus.getDefault().register(this);
        // The order of this stack is what the server-down case reads to find the top screen.
        MyActivityManager.getInstance().pushActivity(this);
        initViewsAndEvents();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        MyActivityManager.getInstance().popActivity(this);
        if (mDialog != null) {
            mDialog.closeDialog();
        }
        // mHandler is always set here, since onCreate creates it before onDestroy can run.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected abstract int getContentViewLayoutID();

    protected abstract void getBundleExtras(Bundle extras);

    protected abstract void initViewsAndEvents();

    /**
     * 主页重写返回 true：回到主页事件（-2）时不关闭
     */
    protected boolean isMainPage() {
        return false;
    }

    public Context getContext() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public <T extends View> T $(int id, View.OnClickListener listener) {
        T view = $(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    /**
     * 标题栏：布局中 id 为 titleBarView 的 TitleBarView
     */
    protected void initTitleBar(String title, boolean showBack) {
        mTitleBarView = $(R.id.titleBarView);
        // Layouts without a titleBarView are allowed; the call then does nothing and mTitleBarView
        // stays null.
        if (mTitleBarView == null) {
            return;
        }
        mTitleBarView.setTitle(title);
        mTitleBarView.setBackVisibility(showBack ? View.VISIBLE : View.GONE);
    }

    protected void initTitleBar(int titleRes, boolean showBack) {
        initTitleBar(getString(titleRes), showBack);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComming(eventCenter);
        }
    }

    /**
     * 默认处理：-1 关闭所有界面；-2 回到主页（主页以外的界面关闭）；-3 服务器停机，只由栈顶界面提示
     */
    protected void onEventComming(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            case BaseEventConstants.EVENTCODE_CLOSE_ALL_ACTIVITY:
                finish();
                break;
            case BaseEventConstants.EVENTCODE_BACK_TO_MAIN:
                if (!isMainPage()) {
                    finish();
                }
                break;
            case BaseEventConstants.EVENTCODE_SERVER_POWER_DOWN:
                List<Activity> stack = MyActivityManager.getInstance().getActivityList();
                // Only the last Activity pushed onto the stack shows the dialog, so one event
                // gives one dialog rather than one for each open screen.
                if (!stack.isEmpty() && stack.get(stack.size() - 1) == this) {
                    Object data = eventCenter.getData();
                    // A null payload, or one whose text is empty, gets the default message; any
                    // other payload is shown through toString.
                    String msg = data == null || TextUtils.isEmpty(data.toString()) ? "服务器维护中，请稍后再试" : data.toString();
                    mDialog.showMsgDialog(null, msg);
                }
                break;
        }
    }

    /**
     * 界面中的 NativeWebView 需要拿到页面跳转与权限申请的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The window is searched on every result, and only the first NativeWebView found receives
        // it.
        NativeWebView webView = findNativeWebView(getWindow().getDecorView());
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NativeWebView webView = findNativeWebView(getWindow().getDecorView());
        if (webView != null) {
            webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Depth-first: checks the view itself, then each child in order, and returns the first match
     * or null.
     */
    private static NativeWebView findNativeWebView(View view) {
        if (view instanceof NativeWebView) {
            return (NativeWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NativeWebView found = findNativeWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
