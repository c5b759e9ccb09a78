/*
 * Callback base for post and upload: onSuccess gets the body, onFailure an HTTP code or these
 * negative constants.
 */
package com.lorbera.framework.net;

public abstract class HttpResponseHandler {

    public static final int STATUS_CODE_NETWORK_ERROR = -1;
    public static final int STATUS_CODE_CANCELED = -2;

    // 接口正常返回
    public abstract void onSuccess(String data);

    // 接口返回失败
    public abstract void onFailure(int responseCode);

    public void onProgress(int progress){
    }
}
