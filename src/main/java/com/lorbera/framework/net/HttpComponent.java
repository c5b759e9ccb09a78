/*
 * Wraps one shared OkHttp client to send form POSTs, either queued or blocking, multipart
 * single-file uploads with progress, and file downloads with progress. The queued methods build a
 * Request, enqueue it, and read the response body on OkHttp's worker thread. They then post the
 * outcome through a Handler, so the caller's callbacks run on that Handler's thread: the main
 * thread for post and upload, the calling thread's looper for download. A static
 * ResponseCommonCallback, when set, sees each POST response first and may consume it. Requests
 * given a tag can later be aborted with cancel(tag).
 */
package com.lorbera.framework.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorbera.framework.utils.TLog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * net模块对外提供统一的接口
 */
public class HttpComponent {

    public static final String TAG = "HttpComponent_net";

    /**
     * Gates the debug output of URLs, parameters and bodies in post, postSynchronous and the
     * upload callbacks; as a public static non-final flag it can be switched at runtime for all
     * requests.
     */
    public static boolean DEBUG_SHOW_LOG = true;    // 是否显示输出

    /**
     * One client shared by every call in this class, so cancel(tag) reaches requests from post,
     * upload and download alike.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Process-wide hook consulted by both post variants before their own result handling; null
     * means no hook.
     */
    private static ResponseCommonCallback responseCommonCallback = null;

    public static void setResponseCommonCallback(ResponseCommonCallback responseCommonCallback) {
        HttpComponent.responseCommonCallback = responseCommonCallback;
    }

    /**
     * Untagged form POST, so the request cannot be targeted by cancel.
     */
    public static void post(String url, final Map<String, Object> param, String user_agen,
                            final HttpResponseHandler httpResponse) {
        post(null, url, param, user_agen, httpResponse);
    }

    /**
     * 发起post请求
     *
     * @param url          URL
     * @param param        参数集合
     * @param httpResponse 接口
     */
    public static void post(Object tag, final String url, final Map<String, Object> param, String user_agen,
                            final HttpResponseHandler httpResponse) {
        // param must be non-null here, since its keySet is iterated directly; entries with null
        // values are skipped and the others are sent via toString(), e.g. {page=2, q=null} posts
        // only page=2.
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        // 构造Map里面的参数
        for (String key : param.keySet()) {
            if (param.get(key) != null) {
                formBuilder.add(key, param.get(key).toString());
            }
        }
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // 如果USER_AGEN不为空
        if (user_agen != null && user_agen.length() > 0) {
            // Removing first leaves exactly one User-Agent header, since addHeader on its own
            // appends rather than replaces.
            requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", user_agen);
        }
        requestBuilder.post(formBuilder.build());
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        Request request = requestBuilder.build();
        Call call = mOkHttpClient.newCall(request);
        // 为了在请求返回后在主线程中运行方法。
        final Handler handler = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException exception) {
                // http响应失败
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (DEBUG_SHOW_LOG) {
                            TLog.d(TAG, "url:" + url);
                            TLog.d(TAG, "param:" + new Gson().toJson(param));
                            TLog.d(TAG, "response exception : "
                                    + (exception == null ? "" : exception.getMessage()));
                        }
                        String msg = exception == null ? "" : exception.getMessage();
                        // An IOException whose message is exactly Canceled becomes
                        // STATUS_CODE_CANCELED (-2); any other failure, including a null or empty
                        // message, becomes STATUS_CODE_NETWORK_ERROR (-1).
                        int errorCode = !TextUtils.isEmpty(msg) && msg.equals("Canceled")
                                ? HttpResponseHandler.STATUS_CODE_CANCELED
                                : HttpResponseHandler.STATUS_CODE_NETWORK_ERROR;
                        httpResponse.onFailure(errorCode);
                    }
                });


            }

            @Override
            public void onResponse(final Response response) {
                String temp;
                try {
                    // The body is read here on OkHttp's worker thread, not inside the posted
                    // Runnable, so no network I/O happens on the main thread; a read error leaves
                    // temp null, which is reported below as -100.
                    temp = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    temp = null;
                }
                final String tempContent = temp;
                // http响应成功，获取响应体
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (DEBUG_SHOW_LOG) {
                            TLog.d(TAG, "url:" + url);
                            TLog.d(TAG, "param:" + new Gson().toJson(param));
                            TLog.d(TAG, "response : " + tempContent);
                        }
                        // A hook returning true consumes the response: httpResponse then gets
                        // neither onSuccess nor onFailure.
                        if (responseCommonCallback != null &&
                                responseCommonCallback.onResponse(response.code(), tempContent)) {
                            return;
                        }
                        // Outcome order: a non-2xx code is passed to onFailure (e.g. 500), a 2xx
                        // with an unreadable body gives -100, otherwise the body text goes to
                        // onSuccess.
                        if (response.isSuccessful()) {
                            if (tempContent == null) {
                                if (DEBUG_SHOW_LOG) {
                                    Log.d("net", "response is null !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                }
                                httpResponse.onFailure(-100);
                            } else {
                                httpResponse.onSuccess(tempContent);
                            }
                        } else {
                            httpResponse.onFailure(response.code());
                        }
                    }
                });
            }
        });
    }

    /**
     * Untagged blocking POST.
     */
    public static SynchronousData postSynchronous(
            String url,
            final Map<String, Object> param,
            String user_agen) {
        return postSynchronous(null, url, param, user_agen);
    }

    /**
     * 发起同步post请求
     *
     * @param url URL
     */
    public static SynchronousData postSynchronous(
            Object tag,
            String url,
            final Map<String, Object> param,
            String user_agen) {
        // Blocks the calling thread on call.execute(), so it must not run on the Android main
        // thread; the outcome is returned instead of delivered through a callback.
        SynchronousData data = new SynchronousData();

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        // 构造Map里面的参数
        for (String key : param.keySet()) {
            if (param.get(key) != null) {
                formBuilder.add(key, param.get(key).toString());
            }
        }
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // 如果USER_AGEN不为空
        if (user_agen != null && user_agen.length() > 0) {
            requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", user_agen);
        }
        requestBuilder.post(formBuilder.build());
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        if (DEBUG_SHOW_LOG) {
            TLog.d("net", "url : " + url);
            TLog.d("net", "param : " + new Gson().toJson(param));
        }
        Request request = requestBuilder.build();
        Call call = mOkHttpClient.newCall(request);

        try {
            Response response = call.execute();
            String temp = response.body().string();
            if (DEBUG_SHOW_LOG) {
                TLog.d("net", "response : " + temp);
            }
            // When the common hook consumes the response, the caller still gets a failure with
            // STATUS_CODE_NETWORK_ERROR, unlike the async post where the caller hears nothing.
            if (responseCommonCallback != null &&
                    responseCommonCallback.onResponse(response.code(), temp)) {
                data.setSuccessful(false);
                data.setResponseCode(HttpResponseHandler.STATUS_CODE_NETWORK_ERROR);
            } else if (!response.isSuccessful()) {
                data.setSuccessful(false);
                data.setResponseCode(response.code());
            } else {
                // On success only resultData is set; responseCode keeps its default 0 rather than
                // the HTTP code.
                data.setSuccessful(true);
                data.setResultData(temp);
            }
        } catch (Exception e) {
            // Any exception, whether from the network, the body read or the hook, ends as a
            // failure with STATUS_CODE_NETWORK_ERROR.
            e.printStackTrace();
            data.setSuccessful(false);
            data.setResponseCode(HttpResponseHandler.STATUS_CODE_NETWORK_ERROR);
        }
        return data;
    }


    /**
     * 网络请求返回的数据，responseCode 和 resultData 一起返回
     */
    public static class SynchronousData implements Serializable {

        /**
         * HTTP code on an HTTP failure, -1 for network errors or a consumed response, 0 on
         * success.
         */
        private int responseCode;
        /**
         * Response body, set only when isSuccessful is true and null otherwise.
         */
        private String resultData;
        private boolean isSuccessful;

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public String getResultData() {
            return resultData;
        }

        public void setResultData(String resultData) {
            this.resultData = resultData;
        }

        public boolean isSuccessful() {
            return isSuccessful;
        }

        public void setSuccessful(boolean successful) {
            isSuccessful = successful;
        }
    }


    /**
     * 上传单个文件
     *
     * @param url          上传文件的URL
     * @param params       参数列表
     * @param file         文件
     * @param httpResponse 回调接口
     */
    public static void upload( final String url, final Map<String, Object> params,
                               final File file, final  HttpResponseHandler httpResponse) {
        // Untagged single-file upload.
        upload(null, url, params, file, httpResponse);
    }

    /**
     * Here tag is a String rather than an Object, and a null params map is allowed, unlike in
     * post.
     */
    public static void upload(String tag, final String url,  final Map<String, Object> params,
                              final File file, final HttpResponseHandler httpResponse) {
        MultipartBuilder builder = new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        if (params != null) {
            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    builder.addFormDataPart(key, params.get(key).toString());
                }
            }
        }

        // 为了在请求返回后在主线程中运行方法。
        final Handler handler = new Handler(Looper.getMainLooper());
        // 当请求为 multipart/form-data时，创建带有进度条的请求Body.
        builder.addFormDataPart(
                "file",
                file.getName(),
                createUploadProgressRequestBody(MultipartBuilder.FORM, file, new ProgressListener() {
                    // Last percentage delivered, starting at -1 so the first chunk always reports;
                    // it persists across writeTo calls because the listener is created once per
                    // upload.
                    int progress = -1;

                    @Override
                    public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                        // Percent of bytes written, truncated: for a 5000-byte file, after the
                        // first 2048-byte chunk remaining is 2952 and 2048*100/5000 gives 40;
                        // repeated values are dropped, so at most one post is made per whole
                        // percent.
                        int tempProgress = (int) ((totalBytes - remainingBytes) * 100 / totalBytes);
                        if (tempProgress == progress) {
                            return;
                        }
                        progress = tempProgress;
                        final int postedProgress = tempProgress;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (DEBUG_SHOW_LOG) {
                                    Log.d(TAG, "upload progress : " + postedProgress + "%");
                                }
                                httpResponse.onProgress(postedProgress);
                            }
                        });
                    }
                }));
        RequestBody body = builder.build();
        // Unlike post, no User-Agent override is applied to uploads.
        final Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        Request request = requestBuilder.build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException exception) {
                // This log line runs on the OkHttp thread whatever DEBUG_SHOW_LOG says; every
                // failure here, with any message, maps to STATUS_CODE_NETWORK_ERROR.
                TLog.i(TAG, "upload onFailure -- exception.getMessage(): " + exception.getMessage());
                // http请求失败
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (DEBUG_SHOW_LOG) {
                            Log.d(TAG, "upload response exception : " + exception.getMessage());
                        }
                        httpResponse.onFailure(HttpResponseHandler.STATUS_CODE_NETWORK_ERROR);
                    }
                });


            }

            /**
             * 服务器返回了HTTP响应，响应码仍可能表示失败
             */
            @Override
            public void onResponse(final Response response) {
                String temp;
                try {
                    temp = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    temp = null;
                }
                TLog.i(TAG, "upload onResponse -- response--code: " + response.code());
                final String tempContent = temp;

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The common hook is not consulted for uploads; the same three-way outcome
                        // as post applies, checking the HTTP code before the body.
                        if (!response.isSuccessful()) {
                            httpResponse.onFailure(response.code());
                        } else if (tempContent == null) {
                            httpResponse.onFailure(-100);
                        } else {
                            httpResponse.onSuccess(tempContent);
                        }
                    }
                });
            }
        });
    }

    /**
     * 下载文件到saveFile
     */
    public static void download(Object tag, String url, final File saveFile, final DownloadCallback downloadCallback) {
        Request request = new Request.Builder()
                .tag(tag)
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // Bound to the calling thread's looper, not the main one, so download must be called from
        // a thread that has a Looper, and all DownloadCallback methods run there.
        final Handler handler = new Handler();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException exception) {
                // http请求失败
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DEBUG_SHOW_LOG) {
                            TLog.d(HttpComponent.TAG, "download response exception : "
                                    + exception.getMessage());
                        }
                        downloadCallback.onFail(exception.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // 2 KB copy buffer; one progress post is made per read, so progress is reported
                // per chunk rather than per percent.
                byte[] bytes = new byte[2 * 1024];
                File parent = saveFile.getParentFile();
                // Missing parent directories are created before the response status is known, so
                // they remain even when the download then fails.
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // Checking the status before opening the FileOutputStream means a non-2xx
                    // response never creates or truncates saveFile; the thrown IOException reaches
                    // the catch below, so onFail receives e.g. download response code: 404.
                    if (!response.isSuccessful()) {
                        throw new IOException("download response code: " + response.code());
                    }
                    long totalBytes = response.body().contentLength();
                    fos = new FileOutputStream(saveFile);
                    long sum = 0;
                    int len;
                    while ((len = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, len);
                        sum += len;
                        // When contentLength is not positive, progress stays 0 while current still
                        // grows; otherwise 4096 of 10000 bytes gives (int)(0.4096*100) = 40.
                        final int progress = totalBytes > 0 ? (int) (sum * 1.0f / totalBytes * 100) : 0;
                        final long tempSum = sum;
                        final long tempTotal = totalBytes;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadCallback.onProgress(progress, tempSum, tempTotal);
                            }
                        });
                    }
                    fos.flush();
                    // 下载完成
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadCallback.onSuccess(saveFile);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure while reading or writing, including the status check above,
                    // reaches onFail with the exception message; bytes already written stay in
                    // saveFile.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadCallback.onFail(e.getMessage());
                        }
                    });
                } finally {
                    // Each stream is closed in its own try and close errors are ignored, so a
                    // failing input close does not leave the file open.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }


    /**
     * 下载时的回调接口
     */
    public interface DownloadCallback {
        // 下载完成
        void onSuccess(File file);

        // 下载失败
        void onFail(String message);

        // 下载时的进度
        void onProgress(int progress, long current, long total);
    }

    /**
     * 用于上传时的进度
     */
    interface ProgressListener {
        /**
         * remainingBytes counts down to 0, and done is true only for the chunk that reaches it.
         */
        void onProgress(long totalBytes, long remainingBytes, boolean done);
    }

    /**
     * 创建上传时带进度条的requestBody
     */
    public static RequestBody createUploadProgressRequestBody(final MediaType contentType, final File file,
                                                              final ProgressListener listener) {
        // Streams the file instead of loading it into memory, reporting progress as each chunk is
        // written into the request sink.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // The declared length lets the multipart body compute its total size; it is read
                // from disk on each call.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    // The file is opened anew on each writeTo, so the body can be written more
                    // than once.
                    source = Okio.source(file);
                    Buffer buffer = new Buffer();
                    Long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buffer, 2048)) != -1; ) {
                        sink.write(buffer, readCount);
                        // Arguments are evaluated left to right, so remaining is decremented
                        // before remaining == 0 is tested, and the final chunk reports done as
                        // true; an empty file yields no chunks and no progress call.
                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // writeTo may only throw IOException, so any other exception, such as one from
                    // the listener, is wrapped to fail the upload.
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                } finally {
                    try {
                        if (source != null) {
                            source.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        };
    }

    /**
     * 根据tag取消请求
     */
    public static void cancel(Object tag) {
        // Affects calls from every method here, since they share one client; only async post tells
        // the resulting failure apart, and only when its message is Canceled.
        mOkHttpClient.cancel(tag);
    }

    /**
     * 统一处理返回的回调，返回true表示已处理
     */
    public interface ResponseCommonCallback {

        /**
         * Runs on the main thread for async post, where content may be null, and on the caller's
         * thread for postSynchronous; returning true stops the per-request handling.
         */
        boolean onResponse(int responseCode, String content);
    }

}
