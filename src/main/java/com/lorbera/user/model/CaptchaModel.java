/*
 * An image captcha pair returned by the server, held in two read-only strings.
 */
package com.lorbera.user.model;

/**
 * 图形验证码
 */
public class CaptchaModel {
    private String key; // 校验时回传的key
    private String image; // "data:image/png;base64,..."

    public String getKey() {
        return key;
    }

    public String getImage() {
        return image;
    }
}
