/*
 * Holds an image path and a flag telling whether it is local.
 */
package com.lorbera.user.model;

/**
 * @describe 通知图片模型
 */
public class NoticeImageModel {
    public String path;
    public boolean isLocal;
}
