/*
 * Holds the API and H5 base addresses as mutable statics; both are null until setBaseServerAddress
 * runs.
 */
package com.lorbera.framework.config;

/**
 * 服务器地址
 */
public class BaseRequestConst {

    public static String HOST_SERVER;

    public static String H5_SERVER;

    public static void setBaseServerAddress(String hostServer, String h5Server) {
        HOST_SERVER = hostServer;
        H5_SERVER = h5Server;
    }
}
