/*
 * Hosts H5 pages with a JavaScript bridge: a process-wide NativeWebViewCallback, registered
 * through initNativeWebviewCallback, builds one bridge object per instance in the constructor and
 * gets that object back with every forwarded activity or permission result. The callback must be
 * registered before a view is constructed, since only the constructor asks it for the bridge
 * object. loadUrl records the page origin, and the WebViewClient keeps in-view navigation to that
 * origin while sending every other link to the system as an ACTION_VIEW intent. Results go back to
 * the page through executeJs, and FileUtils turns picked-file Uris into local paths.
 */
package com.lorbera.framework.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * 与 H5 交互的 WebView。每个实例通过 initNativeWebviewCallback 注册的回调创建自己的
 * JS 接口对象，以 {@link #JS_INTERFACE_NAME} 的名字注入页面；原生结果通过
 * executeJs 调用页面的 {@link #JS_CALLBACK_NAME}(actionId, code, data)（code 0 成功，1 失败）。
 * 所在界面的 onActivityResult / onRequestPermissionsResult 需转给本控件（BaseActivity 已处理）。
 */
public class NativeWebView extends WebView {

    public static final String JS_INTERFACE_NAME = "nativeApp";
    public static final String JS_CALLBACK_NAME = "nativeCallback";

    /**
     * Static and shared by all instances; replacing it changes the bridge object only for views
     * constructed afterwards, but forwarded results on existing views go to whichever callback is
     * current.
     */
    private static NativeWebViewCallback sCallback;
    /**
     * Bridge object built by sCallback for this view; it stays null when no callback was
     * registered or the callback returned null, which turns off the forwarding methods below.
     */
    private Object mJavascriptInterface;
    private NativeWebViewListener mListener;
    /** 本应用用 loadUrl 打开的页面所在站点（scheme://host:port） */
    private String mOrigin;

    public interface NativeWebViewCallback<T> {
        T getJavascriptInterface(NativeWebView webView);

        void onActivityResult(T javascriptInterface, int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(T javascriptInterface, int requestCode, String[] permissions, int[] grantResults);
    }

    public interface NativeWebViewListener {
        Activity getActivity();
    }

    public static <T> void initNativeWebviewCallback(NativeWebViewCallback<T> callback) {
        sCallback = callback;
    }

    public NativeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public NativeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 原生接口只给本应用加载的站点用：别处的链接交给系统打开，不在这里加载
                if (mOrigin != null && mOrigin.equals(originOf(url))) {
                    return false;
                }
                try {
                    // NEW_TASK lets the intent start from a non-Activity context; when no app can
                    // handle the link the exception is only logged and the navigation is still
                    // consumed.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient());
        mListener = new NativeWebViewListener() {
            @Override
            public Activity getActivity() {
                Context c = getContext();
                // Unwraps wrapper contexts such as themed ones; the loop stops at the first
                // Activity or at a context that is not a ContextWrapper, and the result is cast to
                // Activity.
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                return (Activity) c;
            }
        };
        // The interface is injected once here, so it is present for every page loaded later in
        // this view.
        if (sCallback != null) {
            mJavascriptInterface = sCallback.getJavascriptInterface(this);
            if (mJavascriptInterface != null) {
                addJavascriptInterface(mJavascriptInterface, JS_INTERFACE_NAME);
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        // Recorded before the load starts, so navigations that this load triggers are compared
        // with the new origin.
        mOrigin = originOf(url);
        super.loadUrl(url);
    }

    private static String originOf(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    public NativeWebViewListener getListener() {
        return mListener;
    }

    /**
     * 把原生处理结果回传给页面，可在任意线程调用
     */
    public void executeJs(String actionId, int code, String data) {
        // JSONObject.quote escapes both strings into double-quoted JS literals. Example: actionId
        // a1, code 0 and data null build nativeCallback("a1",0,"").
        final String script = JS_CALLBACK_NAME + "(" + JSONObject.quote(actionId) + "," + code + ","
                + JSONObject.quote(data == null ? "" : data) + ")";
        // Posted to the view's handler because WebView methods must run on the UI thread; this is
        // what lets callers use any thread.
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Unchecked because sCallback is stored as a raw type while the bridge object is held only as
     * Object.
     */
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only when both the callback and this view's bridge object exist; otherwise the
        // result is dropped.
        if (sCallback != null && mJavascriptInterface != null) {
            sCallback.onActivityResult(mJavascriptInterface, requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("unchecked")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (sCallback != null && mJavascriptInterface != null) {
            sCallback.onRequestPermissionsResult(mJavascriptInterface, requestCode, permissions, grantResults);
        }
    }

    /**
     * 把选择文件返回的 Uri 转成本地路径
     */
    public static class FileUtils {

        /**
         * Resolution order: file scheme, then document Uris by provider authority, then plain
         * content Uris; any other case returns null.
         */
        public static String getPath(Context context, Uri uri) {
            if (uri == null) {
                return null;
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Document ids have the form type:rest, such as primary:DCIM/a.jpg or image:42.
                String[] split = docId.split(":");
                String authority = uri.getAuthority();
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // Only the primary volume is mapped, to the external storage directory plus
                    // the relative path; other volumes fall through to null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    // Some download ids carry an absolute path after a raw: prefix, which is
                    // returned as is.
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    try {
                        // Otherwise the id must be numeric to build a public downloads content
                        // Uri; a non-numeric id returns null.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                    // Any type prefix other than image or video queries the audio table.
                    Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
                return null;
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            }
            return null;
        }

        private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
            Cursor cursor = null;
            try {
                // Only the _data column is requested, and the first row's value is returned.
                cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }
}
