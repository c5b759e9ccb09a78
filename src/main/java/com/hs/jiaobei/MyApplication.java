/*
 * Application entry point that wires the app into its library modules. The static block installs
 * default refresh header and footer factories for SmartRefreshLayout before any layout is created.
 * onCreate records the singleton and stops early in any process other than the main one. It then
 * configures the framework and user modules, and only after the user has agreed to the privacy
 * statement does it install the crash handler, the share and IM modules and push. The listener
 * given to FrameworkLibManager is the hub that other code calls back into: IM account events route
 * to its tokenOut, and CrashHandler uses its push clean-up.
 */
package com.hs.jiaobei;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.adhub.ads.AdHubs;
import com.hs.app.imlib.IMLibManager;
import com.hs.app.imlib.utils.HuanXinUtil;
import com.hs.jiaobei.config.AppConstants;
import com.hs.jiaobei.ui.activity.DevActivity;
import com.hs.jiaobei.ui.activity.HomeWorkAudioRecordActivity;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.hs.jiaobei.ui.activity.UserCollectedActivity;
import com.hs.jiaobei.utils.BannerClickUtil;
import com.hs.jiaobei.utils.HistoryVersionUtil;
import com.hs.jiaobei.utils.MessageActionUtil;
import com.hs.jiaobei.utils.WebNativeUtil;
import com.hs.jiaobei.utils.WebStart;
import com.hyphenate.EMCallBack;
import com.hyphenate.chatuidemo.ImHelper;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.BasePreferences;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.net.RequestEntityBuilder;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.framework.ui.widgets.NativeWebView;
import com.lorbera.framework.utils.AppUtil;
import com.lorbera.framework.utils.DeviceUtils;
import com.lorbera.micro.lesson.ui.LessonSelectActivity;
import com.lorbera.micro.lesson.ui.MainMicroLessonActivity;
import com.lorbera.micro.lesson.ui.widget.smartRefresh.AppHeaderView;
import com.lorbera.repository.ui.RepositoryUploadedListActivity;
import com.lorbera.share.ShareLibManager;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.LoginActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * APP Application
 */
public class MyApplication extends MultiDexApplication {

    private String TAG = "MyApplication_";
    /**
     * Set at the start of onCreate in every process, before the main-process check, so getInstance
     * is null only before onCreate has run.
     */
    private static MyApplication myApplication;

    static {

        //设置全局默认配置（优先级最低，会被其他设置覆盖）
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // Called for each refresh layout that has no header of its own. It sets that layout's
            // primary colours to white before returning the app's header view.
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                //全局设置主题颜色
                layout.setPrimaryColorsId(R.color.white, android.R.color.white);
                return new AppHeaderView(context);
            }
        });
        //设置全局默认配置（优先级最低，会被其他设置覆盖）
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Every default footer is a classic footer with drawable size 20.
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;

        // 只在主进程中初始化，其他进程（如推送service）也会调用onCreate方法
        String processName = getAppName(android.os.Process.myPid());
        // getAppName returns null when no running process matches this pid, and that case is
        // handled like a secondary process. The comparison ignores case, and only a process whose
        // name equals the package name continues; for example, a separate service process stops
        // here.
        if (processName == null || !processName.equalsIgnoreCase(this.getPackageName())) {
            // 非主进程，不执行后面的内容
            Log.e(TAG, "enter the service process!");
            return;
        }

        // Framework and user modules are set up whatever the privacy choice. initFrameworkLib runs
        // first because it calls BasePreferences.init, and the AppPreferences read below comes
        // after it.
        initFrameworkLib();
        initUserLib();

        // Replaces the VM policy with one built from a fresh builder at this point.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        closeAndroidPDialog();

        //用户同意隐私声明后，才初始化
        if (AppPreferences.getIsAgree()) {
            // The crash handler is installed only once consent is stored, so until then this
            // method leaves the previous default handler in place.
            CrashHandler.getInstance().init(this);
            initShareLib();
            initImLib();
            //极光推送
            JPushInterface.setDebugMode(true);
            // Debug mode is set before init.
            JPushInterface.init(this);
            HistoryVersionUtil.execute(this);
            AdHubs.init(this, "20206");
        }
    }

    //android P相关设置，关闭调用私有API的弹框提示
    private void closeAndroidPDialog(){
        // Each reflective step has its own try, so a failure in the first, such as a missing class
        // or constructor, does not skip the second. Failures are only printed.
        try {
            // Looks up the String constructor of PackageParser$Package and makes it accessible;
            // nothing is instantiated.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver and returns
            // the running ActivityThread instance.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Sets that instance's mHiddenApiWarningShown field to true, marking the warning as
            // already shown so the dialog named in the method comment is not raised.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initFrameworkLib(){
        // Runs before FrameworkLibManager.init, so listener methods that read AppPreferences, such
        // as getH5ServerAddr, and the later getIsAgree check in onCreate all come after it.
        BasePreferences.init(this);
        // The listener supplies server addresses, page classes and app hooks that the framework
        // module calls back into. tokenOut and clearJpushAliasAndTag are also reached from this
        // app's IM listener and from CrashHandler through FrameworkLibManager.getLibListener.
        FrameworkLibManager.init(this, new FrameworkLibManager.FrameworkLibListener() {
            @Override
            public String getHostServerAddr() {
                //正式环境
                return "https://api.app-server.example";
            }

            @Override
            public String getH5ServerAddr() {
                // A stored override wins whenever it is non-null. An empty stored string is
                // returned as is, not replaced by the default.
                String h5Server = AppPreferences.getH5Server();
                if (h5Server != null) {
                    return h5Server;
                }
                return "https://h5.app-server.example/app-teacher/index.html";
            }

            @Override
            public String getWxServerAddr() {
                //微信服务号接口
                return "https://wx.app-server.example";
            }

            @Override
            public Class getMainPage() {
                return MainActivity.class;
            }

            @Override
            public Class getMainMicroLessonPage() {
                return MainMicroLessonActivity.class;
            }

            @Override
            public Class getUserCollectedActivity() {
                return UserCollectedActivity.class;
            }

            @Override
            public Class getLessonSelectActivity() {
                return LessonSelectActivity.class;
            }

            @Override
            public void tokenOut(Context context, String message) {

                // Unlike CrashHandler's clean-up, this keeps the home menu list.
                UserPreferences.removeUserInfo();
                UserPreferences.removeCurrentUserRole();
                UserPreferences.removeClassList();

                //退出环信登陆
                HuanXinUtil.logout(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }
                });

                //清除别名，标签
                FrameworkLibManager.getLibListener().clearJpushAliasAndTag();

                //发通知
                EventBus.getDefault().post(new EventCenter<Object>(103));
                //发通知
                EventBus.getDefault().post(new EventCenter<Object>(-1));

                //跳转到登陆页面
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK is needed because the context may not be an Activity, for example the
                // Application, and starting an activity from such a context requires that flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                // The toast appears only for a non-empty message. Each of the IM listener's
                // account events passes one.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void toShare(Activity activity, String title, String titleUrl, String text, String imagePhoto) {
                // Share results are only printed to standard output as their int argument; nothing
                // is reported back to the caller.
                ShareLibManager.OneKeyShare(activity, title, titleUrl, text, imagePhoto, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        System.out.println(i);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        System.out.println(i);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        System.out.println(i);
                    }
                });
            }

            @Override
            public void setJpushAliasAndTag(String alias, Set<String> tags) {
                // The alias is always sent, but tags only when the set is non-null and non-empty.
                // Both calls use sequence 1, the same value the clean-up calls below use.
                JPushInterface.setAlias(MyApplication.this, 1, alias);
                if (tags != null && tags.size() > 0) {
                    JPushInterface.setTags(MyApplication.this, 1, tags);
                }
            }

            @Override
            public void clearJpushAliasAndTag() {
                // Tags are cleared first, then the alias.
                JPushInterface.cleanTags(MyApplication.this, 1);
                JPushInterface.deleteAlias(MyApplication.this, 1);
            }

            @Override
            public void startNativeWeb(Context context, String filePath, Map<String, String> urlParamMap) {
                WebStart.startAppWeb(context, filePath, urlParamMap);
            }

            @Override
            public void refreshContacts(Context context) {
                // Passes null, so no callback is notified when the contact fetch finishes.
                ImHelper.getInstance().asyncFetchContactsFromServer(null);
            }

            /**********************************************************************************************************************
             *
             *  消息处理
             *
             **********************************************************************************************************************/
            @Override
            public void handleMessgeAction(Context context, String action, String title, Map<String, String> urlParamMap, String imgUrl, int clickType) {
                MessageActionUtil.handleMessgeAction(context, action, title, urlParamMap, imgUrl, clickType);
            }

            /***
             * 处理轮播图的跳转
             */
            @Override
            public void bannerClick(Context context,Integer platfromPosition, String actionUrl){
                BannerClickUtil.click(context,platfromPosition,actionUrl);
            }


            @Override
            public boolean useOnlineServer() {
                // Fixed to true; the useOnlineServer value stored in AppPreferences is not
                // consulted here.
                return true;
            }

            @Override
            public String getServerType() {
                return "prod";
            }

            @Override
            public int getAppType() {
                // The same app type 1 is reported to the IM module in initImLib.
                return 1;
            }

            @Override
            public String getBuglyId() {
                return "YOUR_BUGLY_APP_ID";
            }
        });

        //极光推送通知点击监听
        FrameworkLibManager.addJPushAction(new FrameworkLibManager.JPushAction() {
            // The notification-click action is registered but does nothing with the extras.
            @Override
            public void onClickNotification(Bundle extra) {
            }
        });

        // A new WebNativeUtil is created for each web view, and activity results and permission
        // results for that view are forwarded to the same instance.
        NativeWebView.initNativeWebviewCallback(new NativeWebView.NativeWebViewCallback<WebNativeUtil>() {
            @Override
            public WebNativeUtil getJavascriptInterface(NativeWebView webView) {
                return new WebNativeUtil(webView);
            }

            @Override
            public void onActivityResult(WebNativeUtil webNativeUtil, int requestCode, int resultCode, Intent data) {
                webNativeUtil.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(WebNativeUtil webNativeUtil, int requestCode, String[] permissions, int[] grantResults) {
                webNativeUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });

        //添加公共参数，请求接口自动带上
        RequestEntityBuilder.addCommonParams("version", AppUtil.getAppVersionName(this));
        // The same four common parameters go to both request builders, so requests from either one
        // carry version, platform, device number and device model.
        RequestEntityBuilder.addCommonParams("platform", "android");
        RequestEntityBuilder.addCommonParams("deviceNumber", DeviceUtils.getDeviceId(this));
        RequestEntityBuilder.addCommonParams("deviceName", DeviceUtils.getDeviceModel());

        RequestEntityBuilder2.addCommonParams("version", AppUtil.getAppVersionName(this));
        RequestEntityBuilder2.addCommonParams("platform", "android");
        RequestEntityBuilder2.addCommonParams("deviceNumber", DeviceUtils.getDeviceId(this));
        RequestEntityBuilder2.addCommonParams("deviceName", DeviceUtils.getDeviceModel());
    }

    /**
     * 用户模块初始化
     */
    public void initUserLib() {
        // Bridges the user module to this app's pages and to the IM login and logout, adapting IM
        // callbacks to ResponseMoldel.
        UserLibManager.init(this, new UserLibManager.UserLibListener() {
            @Override
            public Class getDevPage() {
                return DevActivity.class;
            }

            @Override
            public Class getAudioRecordPage() {
                return HomeWorkAudioRecordActivity.class;
            }

            @Override
            public void onImLogin(Activity activity, String username, String password, final ApiBase.ResponseMoldel<Boolean> response) {
                // IM success is reported as true, IM errors pass their code and message to
                // onFailure, and progress updates are dropped.
                HuanXinUtil.login(activity, username, password, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        response.onSuccess(true);
                    }

                    @Override
                    public void onError(int i, String s) {
                        response.onFailure(i, s);
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }
                });
            }

            @Override
            public void onImLogOut(final ApiBase.ResponseMoldel<Boolean> isConflict) {
                // Logout uses the same mapping: success becomes true, and an error's code and
                // message go to onFailure.
                HuanXinUtil.logout(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        isConflict.onSuccess(true);
                    }

                    @Override
                    public void onError(int i, String s) {
                        isConflict.onFailure(i, s);
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }
                });
            }

            @Override
            public void satrtRepositoryUploadActivity(Context context) {
                RepositoryUploadedListActivity.startActivity(context);
            }
        });
    }

    /**
     * IM模块初始化
     */
    public void initImLib() {
        // Each of the three account events ends the session through the framework listener's
        // tokenOut. They differ only in the message shown to the user.
        final String imKey = AppConstants.IM_KEY;
        IMLibManager.init(this, new IMLibManager.IMLibListener() {
            @Override
            public String getHuanXinAppKey() {
                return imKey;
            }

            @Override
            public void onUserRemoved(Context context) {
                FrameworkLibManager.getLibListener().tokenOut(context, "您的账号被删除");
            }

            @Override
            public void onConnectionConflict(Context context) {
                FrameworkLibManager.getLibListener().tokenOut(context, "您的账号在别处登录，请确认是您的操作，否则请注意账号安全");
            }

            @Override
            public void onImPasswordChange(Context context) {
                FrameworkLibManager.getLibListener().tokenOut(context, "您的密码已经被修改，请重新登录");
            }

            @Override
            public int getAppType() {
                return 1;
            }
        });
    }

    public static MyApplication getInstance() {
        return myApplication;
    }

    /**
     * 分享模块初始化
     */
    public void initShareLib() {
        // The listener is empty, so the share module gets no app-specific overrides.
        ShareLibManager.init(this, new ShareLibManager.ShareLibListener() {
        });
    }

    //根据pid获取进程名
    private String getAppName(int pID) {
        // Scans the running processes for the given pid and returns that process's name. It
        // returns null when no entry matches, which onCreate treats as a non-main process.
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                // The try around the comparison swallows any exception for one entry, so the scan
                // continues with the next.
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

}
