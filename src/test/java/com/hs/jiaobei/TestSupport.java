package com.hs.jiaobei;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.jiaobei.stub.StubServer;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.UserRole;

import com.lorbera.framework.net.HttpComponent;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.shadows.MediaStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in backend, started once on a free port, and driving the app as a teacher would:
 * launching the screens the app starts, typing, and waiting for the backend's answers on the main looper.
 */
public final class TestSupport {

    private static StubServer server;

    /** Starts the backend on first use and points the app's host address at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        BaseRequestConst.setBaseServerAddress(server.url(), server.url());
        return server;
    }

    /**
     * A fresh install against the backend: the app's static caches (which outlive one test's Application)
     * are cleared and the permissions it asks for are granted; the device's media store is there (its stand-in).
     */
    public static StubServer freshApp() throws Exception {
        // A new process has no answers on their way and no screens subscribed to the event bus: the answers the
        // last test's screens still wait for arrive now (an expired token logs out), and their subscriptions go.
        answersArrive();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        shadowOf(app()).clearNextStartedActivities();
        UserPreferences.removeUserInfo();
        UserPreferences.removeCurrentUserRole();
        UserPreferences.removeClassList();
        RequestEntityBuilder.removeCommonParams("token");
        RequestEntityBuilder2.removeCommonParams("token");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        return server();
    }

    /** Runs the main looper until the requests the screens have running are answered, with those they make in turn. */
    public static void answersArrive() throws Exception {
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpComponent.class, "mOkHttpClient");
        for (int i = 0; i < 500 && client.getDispatcher().getRunningCallCount() + client.getDispatcher().getQueuedCallCount() > 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (the backend's answers arrive through it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper run for a while, so that pending answers and delayed messages arrive. */
    public static void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Moves the main looper's clock on, for the app's delayed messages. */
    public static void later(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Launches the screen the app has just started, the way the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            // a system screen, such as a permission request
            intent = shadowOf(app()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app to start a screen, then launches it. */
    public static Activity awaitNext() throws Exception {
        Activity[] next = new Activity[1];
        waitFor(() -> (next[0] = next()) != null);
        return next[0];
    }

    /** Types the phone number and password into the login screen, ticks the agreement and taps login. */
    public static void typeLogin(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_protocol)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Signs the teacher in over the real login call and stores what LoginActivity stores, with the
     * role of the given id as the current one (chosen at the backend as UserRoleSwichActivity does).
     */
    public static UserModel signIn(String phone, final String roleId) throws Exception {
        final UserModel[] user = new UserModel[1];
        ApiUser.login(app(), phone, com.lorbera.framework.utils.encrypt.AES256Encryption.appEncrypt("123456"),
                new ApiBase.ResponseMoldel<UserModel>() {
                    @Override
                    public void onSuccess(UserModel data) {
                        user[0] = data;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        throw new AssertionError(msg);
                    }
                });
        waitFor(() -> user[0] != null);
        UserPreferences.setUserInfo(user[0]);
        UserPreferences.setUserPhone(phone);
        UserLibManager.updateUserCommonParams();
        for (UserRole role : user[0].getRoles()) {
            if (role.getRoleId().equals(roleId)) {
                UserPreferences.setCurrentUserRole(role);
            }
        }
        final boolean[] chosen = new boolean[1];
        ApiUser.choiceRole(app(), roleId, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                chosen[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> chosen[0]);
        return user[0];
    }

    /** Signs the teacher in with the role, then opens the main screen as the login does. */
    public static com.hs.jiaobei.ui.activity.MainActivity openMain(String phone, String roleId) throws Exception {
        signIn(phone, roleId);
        Intent intent = new Intent(app(), com.hs.jiaobei.ui.activity.MainActivity.class).putExtra("from_login", true);
        return Robolectric.buildActivity(com.hs.jiaobei.ui.activity.MainActivity.class, intent).setup().get();
    }

    /** A real JPEG photo in the device's storage, as the camera or the gallery leaves one. */
    public static File photo(String name) throws Exception {
        File file = new File(app().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Answers the screen that the activity (or one of its fragments) started for a result, as the device's
     * screen (camera, gallery, picker, scanner) returns; gives the Intent that started it.
     */
    public static Intent answer(Activity activity, int resultCode, Intent data) {
        Intent started = startedForResult(activity);
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    /**
     * The screen the activity (or one of its fragments) started for a result and that is not answered yet, or null.
     * The system's permission requests in front of it are left out: the main screen asks for the calendar
     * whenever the school's clock times arrive.
     */
    public static Intent startedForResult(Activity activity) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        while (shadow.peekNextStartedActivityForResult() != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(shadow.peekNextStartedActivityForResult().intent.getAction())) {
            shadow.getNextStartedActivityForResult();
        }
        return shadow.peekNextStartedActivityForResult() == null ? null : shadow.peekNextStartedActivityForResult().intent;
    }

    /** The text of a TextView of the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Finds the first shown view under root whose text contains this text. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows this text, once it is shown. */
    public static View row(Activity activity, String text) throws Exception {
        waitFor(() -> viewWithText(activity.getWindow().getDecorView(), text) != null);
        View view = viewWithText(activity.getWindow().getDecorView(), text);
        for (ViewParent parent = view.getParent(); !(parent instanceof RecyclerView); parent = view.getParent()) {
            view = (View) parent;
        }
        return view;
    }

    /** Draws the screen into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the shown view under root with this text, or the nearest of its parents that takes taps. */
    public static void tap(View root, String text) {
        View view = viewWithText(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Launches the screen that the activity (or one of its fragments) has just started for a result. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchStartedForResult(Activity caller) throws Exception {
        Intent intent = startedForResult(caller);
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Hands the result that the finished screen set back to the activity that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        answer(caller, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Copies of the backend's tables, put back by the returned Runnable: one backend serves every test of the
     * run, so a test that changes a table a later test reads leaves it as it found it.
     */
    public static Runnable keepTables(String... names) throws Exception {
        final StubServer backend = server();
        final com.google.gson.JsonArray[] copies = new com.google.gson.JsonArray[names.length];
        for (int i = 0; i < names.length; i++) {
            copies[i] = backend.table(names[i]).deepCopy();
        }
        return () -> {
            for (int i = 0; i < names.length; i++) {
                com.google.gson.JsonArray table = backend.table(names[i]);
                synchronized (backend) {
                    while (table.size() > 0) {
                        table.remove(0);
                    }
                    table.addAll(copies[i]);
                }
            }
        };
    }

    /**
     * The camera (or crop) screen the activity started for a result takes its picture: a real photo, written where
     * that screen was asked to put it (a file, or the media store's entry for one). Gives the Intent that started it.
     */
    public static Intent takePicture(Activity activity, String name) throws Exception {
        Intent started = startedForResult(activity);
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = output.getPath();
        if ("content".equals(output.getScheme())) {
            try (Cursor media = app().getContentResolver().query(output, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                media.moveToFirst();
                path = media.getString(0);
            }
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.copy(photo(name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return started;
    }

    /** Waits for the home tab to show the teacher's current class: the home has settled, as a teacher sees it before going on. */
    public static void classShown(Activity main) throws Exception {
        waitFor(() -> UserPreferences.getSelectClass() != null
                && UserPreferences.getSelectClass().getClazzName().equals(text(main, R.id.tv_home_class_name)));
    }

    /** Waits for the app to start a screen and gives its Intent, not launched (system screens, a permission request, left out). */
    public static Intent awaitStarted() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null && started[0].getComponent() != null);
        return started[0];
    }
}
