/*
 * Sets up the shared framework for an Application. init stores the app-supplied
 * FrameworkLibListener in a static field, then reads its addresses, Bugly id and online flag to
 * configure server constants, preferences, both API bases, the X5 web environment, the image
 * loader, the upgrade dialog and analytics. It also registers lifecycle callbacks that keep the
 * static topActivity current. It installs a global HTTP response hook that turns server-down
 * replies into an EventBus event. getLibListener returns null until init has stored the listener,
 * and jPushActions collects notification-click handlers registered through addJPushAction.
 */
package com.lorbera.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.eventbus.BaseEventConstants;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.utils.AppUtil;
import com.lorbera.framework.utils.BaiduAnalyse;
import com.lorbera.framework.utils.CommonUtils;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.ui.UILifecycleListener;
import com.tencent.smtt.sdk.QbSdk;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FrameworkLibManager {

    /**
     * Assigned only by init and read back through getLibListener, including by the Bugly and
     * analytics checks later in init.
     */
    private static FrameworkLibListener libListener;

    public interface BaseEventCommingListener {
        void onBaseEventComming(Activity activity, EventCenter center);
    }

    /**
     * The listener is stored before anything else because the checks further down read it back
     * through getLibListener rather than the parameter.
     */
    public static void init(Application app, FrameworkLibListener libListener) {
        FrameworkLibManager.libListener = libListener;
        // The listener must not be null, since its server addresses are read right here.
        BaseRequestConst.setBaseServerAddress(libListener.getHostServerAddr(), libListener.getH5ServerAddr());
        BasePreferences.init(app);
        ApiBase.init(app);
        ApiBase2.init(app);
        QbSdk.initX5Environment(app, null);
        // The cache directory is the Images subfolder that BaseAppConstants creates on external
        // storage if it is missing.
        ImageLoader.getInstance().init(ImageLoaderHelper.getImageLoaderConfiguration(app, BaseAppConstants.getImageLoaderCachePath()));

        // The upgrade dialog and Bugly are configured only when a Bugly id is supplied and the
        // online server is in use.
        if (getLibListener().getBuglyId() != null) {
            if (getLibListener().useOnlineServer()) {
                Beta.upgradeDialogLayoutId = R.layout.dialog_upgrade;
                // Fills the custom upgrade dialog with three values: the version name prefixed
                // with V, the size formatted by CommonUtils.size, and the publish time. The
                // remaining lifecycle hooks do nothing.
                Beta.upgradeDialogLifecycleListener = new UILifecycleListener<UpgradeInfo>() {
                    @Override
                    public void onCreate(Context context, View view, UpgradeInfo upgradeInfo) {
                        ((TextView) view.findViewById(R.id.tv_version_name)).setText("V" + upgradeInfo.versionName);
                        ((TextView) view.findViewById(R.id.tv_file_size)).setText(CommonUtils.size(upgradeInfo.fileSize));
                        // publishTime is taken as epoch milliseconds and formatted in the device's
                        // default time zone.
                        Date date = new Date(upgradeInfo.publishTime);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        ((TextView) view.findViewById(R.id.tv_time)).setText(format.format(date));
                    }

                    @Override
                    public void onStart(Context context, View view, UpgradeInfo upgradeInfo) {

                    }

                    @Override
                    public void onResume(Context context, View view, UpgradeInfo upgradeInfo) {

                    }

                    @Override
                    public void onPause(Context context, View view, UpgradeInfo upgradeInfo) {

                    }

                    @Override
                    public void onStop(Context context, View view, UpgradeInfo upgradeInfo) {

                    }

                    @Override
                    public void onDestroy(Context context, View view, UpgradeInfo upgradeInfo) {

                    }
                };
                Bugly.init(app, getLibListener().getBuglyId(), false);
            }
        }

        // Analytics start for online-server builds whether or not a Bugly id was given.
        if (getLibListener().useOnlineServer()) {
            BaiduAnalyse.init(app);
        }

        // These callbacks fire for every activity of the app, so topActivity is tracked without
        // each activity reporting itself.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Log.d("FrameworkLibManager", activity + "onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("FrameworkLibManager", activity + "onActivityStarted");
                // Holds the most recently started activity. It is reset when that activity is
                // destroyed, so it can still point at a stopped activity.
                topActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The field is cleared only when the destroyed activity is the recorded one, so
                // destroying an older activity leaves a newer topActivity in place.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });

        // Returns true after posting EVENTCODE_SERVER_POWER_DOWN, and false otherwise. For
        // example, HTTP 503 posts with a null message, while HTTP 200 with body
        // {"code":1114,"info":"x"} posts with message x. Any other status, any other code value,
        // or a body that cannot be parsed returns false.
        HttpComponent.setResponseCommonCallback(new HttpComponent.ResponseCommonCallback() {
            @Override
            public boolean onResponse(int code, String result) {
                boolean wrong = false;
                String msg = null;
                if (code == 503) {
                    wrong = true;
                } else if (code == 200) {
                    // A body that is not JSON, or that has no code field, is logged and swallowed,
                    // so wrong stays false and nothing is posted.
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getInt("code") == 1114) {
                            wrong = true;
                            // If code matches but info is absent, get throws after wrong is
                            // already set, so the event is still posted with a null message.
                            msg = obj.get("info").toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (wrong) {
                    EventBus.getDefault().post(new EventCenter(BaseEventConstants.EVENTCODE_SERVER_POWER_DOWN, msg));
                    return true;
                }
                return false;
            }
        });

        AppUtil.fixOppoAssManagerTimeoutCrash();
    }

    /**
     * Returns null until init has run.
     */
    public static FrameworkLibListener getLibListener() {
        return libListener;
    }

    /**
     * 来源于各App定义
     */
    public interface FrameworkLibListener {
        int getAppType();

        /**
         * Gates both the Bugly setup and BaiduAnalyse.init in init.
         */
        boolean useOnlineServer();

        String getServerType();

        /**
         * A null id skips the upgrade dialog and Bugly.init entirely.
         */
        String getBuglyId();

        /**
         * Read once in init and passed, together with getH5ServerAddr, to
         * BaseRequestConst.setBaseServerAddress.
         */
        String getHostServerAddr();

        String getWxServerAddr();

        String getH5ServerAddr();

        Class getMainPage();

        Class getMainMicroLessonPage();

        Class getLessonSelectActivity();

        Class getUserCollectedActivity();

        void tokenOut(Context context, String message);

        void handleMessgeAction(Context context, String msgId, String title, Map<String, String> map, String content, int isRead);

        void startNativeWeb(Context context, String targetUrl, Map<String, String> params);

        /**
         * 推出登陆，清除别名和标签
         */
        void clearJpushAliasAndTag();

        /**
         * 登录到主页来自动设置别名和标签
         *
         * @param alias
         * @param tags
         */
        void setJpushAliasAndTag(String alias, Set<String> tags);

        /**
         * 通讯录变化刷新
         *
         * @param context
         */
        void refreshContacts(Context context);

        /**
         * 特定banner 的跳转
         *
         * @param context
         * @param bannerType
         * @param urllink
         */
        void bannerClick(Context context, Integer bannerType, String urllink);

        void toShare(Activity activity, String title, String desc, String imgUrl, String wxLink);
    }

    /**
     * Registry of notification-click handlers. addJPushAction keeps out null and duplicates, but
     * the list itself is public and can be changed directly.
     */
    public static List<JPushAction> jPushActions = new ArrayList<>();

    public static void addJPushAction(JPushAction action) {
        if(action == null) {
            return;
        }
        // contains compares with equals, so an action equal to one already registered is ignored.
        if(!jPushActions.contains(action)) {
            jPushActions.add(action);
        }
    }

    public interface JPushAction {
        void onClickNotification(Bundle bundle);
    }

    /**
     * Written by the lifecycle callbacks registered in init. It is null before any activity starts
     * and after the recorded activity is destroyed.
     */
    public static Activity topActivity;
}
