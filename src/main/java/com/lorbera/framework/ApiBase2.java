/*
 * Sends form POSTs and file uploads through HttpComponent and turns the replies into
 * ResponseMoldel calls. For POSTs, handler wraps the callback: an HTTP success goes to deliver,
 * which parses the envelope, reports a token-expiry code to the library listener, and converts
 * "data" to the type that dataType reads from the callback's own class. HTTP-level failures become
 * onFailure with a message from failMessage. init should run first so tokenOut still gets a
 * context when post is called without one.
 */
package com.lorbera.framework;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.framework.net.HttpResponseHandler;
import com.lorbera.framework.utils.TLog;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求：POST 表单，服务器返回 {"code":..,"info":..,"data":..}，
 * code 为 CODE_SUCCESS 时把 data 转为回调的类型参数交给 onSuccess，否则 onFailure(code, info)
 */
public class ApiBase2 {

    private static final String TAG = "ApiBase2";

    public static final int CODE_SUCCESS = 200;
    /**
     * token 失效，需重新登录
     */
    public static final int CODE_TOKEN_OUT = 1101;

    private static Application mApplication;
    private static final Gson gson = new Gson();

    public static void init(Application app) {
        mApplication = app;
    }

    public static <T> void post(String url, Map<String, ?> params, ApiBase.ResponseMoldel<T> responseListener) {
        post(null, url, params, responseListener);
    }

    public static <T> void post(Context context, String url, Map<String, ?> params, final ApiBase.ResponseMoldel<T> responseListener) {
        // The params are copied into a new HashMap before they are passed on; a null params map
        // throws here.
        HttpComponent.post(context, url, new HashMap<String, Object>(params), null, handler(context, responseListener));
    }

    /**
     * 上传文件，存储服务成功时可能返回空内容
     */
    public static void uploadFile(String url, Map<String, Object> params, File file, ApiBase.ResponseMoldel responseListener) {
        // Uploads skip the JSON envelope: the raw body, which may be empty, goes straight to
        // onSuccess as a String.
        final ApiBase.ResponseMoldel listener = responseListener;
        HttpComponent.upload(url, params, file, new HttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int responseCode) {
                listener.onFailure(responseCode, failMessage(responseCode));
            }
        });
    }

    private static <T> HttpResponseHandler handler(final Context context, final ApiBase.ResponseMoldel<T> responseListener) {
        return new HttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                deliver(context, data, responseListener);
            }

            @Override
            public void onFailure(int responseCode) {
                responseListener.onFailure(responseCode, failMessage(responseCode));
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Context context, String body, ApiBase.ResponseMoldel<T> responseListener) {
        int code;
        String info;
        T value;
        // Any failure in this block, such as invalid JSON, a missing or non-numeric code, or data
        // that does not fit the type, ends in onFailure(-100, ...); the exception is only logged.
        try {
            JsonObject obj = JsonParser.parseString(body).getAsJsonObject();
            code = obj.get("code").getAsInt();
            // A missing or JSON-null info becomes an empty string, so onFailure below does not get
            // a null message.
            info = obj.has("info") && !obj.get("info").isJsonNull() ? obj.get("info").getAsString() : "";
            if (code != CODE_SUCCESS) {
                // Token expiry first notifies the library listener, using the caller's context or
                // else the Application, and the callback still gets onFailure afterwards.
                if (code == CODE_TOKEN_OUT && FrameworkLibManager.getLibListener() != null) {
                    FrameworkLibManager.getLibListener().tokenOut(context != null ? context : mApplication, info);
                }
                responseListener.onFailure(code, info);
                return;
            }
            JsonElement data = obj.get("data");
            // For new ResponseMoldel<List<Item>>(){}, type is the ParameterizedType List<Item>,
            // and gson builds that list from data.
            Type type = dataType(responseListener.getClass());
            if (data == null || data.isJsonNull()) {
                value = null;
            } else if (type == String.class) {
                // With T as String, a primitive such as 5 yields "5", and an object or array
                // yields its JSON text.
                value = (T) (data.isJsonPrimitive() ? data.getAsString() : data.toString());
            } else {
                value = gson.fromJson(data, type);
            }
        } catch (Exception e) {
            TLog.i(TAG, "parse error : " + e);
            responseListener.onFailure(-100, "数据解析失败");
            return;
        }
        // Kept outside the try so that an exception thrown by the caller's onSuccess is not
        // reported as a parse failure.
        responseListener.onSuccess(value);
    }

    /**
     * 回调声明的类型参数；未声明（原始类型）时为 Object
     */
    private static Type dataType(Class<?> clazz) {
        // Walks up the superclasses until one is written as ResponseMoldel<X>: if B extends A and
        // A extends ResponseMoldel<User>, B's superclass A is not parameterized, but A's
        // superclass is, so the result is User.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == ApiBase.ResponseMoldel.class) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                // A type variable or wildcard cannot be resolved here and falls back to Object,
                // which gson turns into maps, lists, strings, numbers or booleans.
                return arg instanceof Class || arg instanceof ParameterizedType ? arg : Object.class;
            }
        }
        return Object.class;
    }

    private static String failMessage(int responseCode) {
        if (responseCode == HttpResponseHandler.STATUS_CODE_NETWORK_ERROR) {
            return "网络连接失败，请检查网络";
        } else if (responseCode == HttpResponseHandler.STATUS_CODE_CANCELED) {
            return "请求已取消";
        }
        // Any other code keeps its number in the text, e.g. 500 gives "服务器异常(500)".
        return "服务器异常(" + responseCode + ")";
    }
}
