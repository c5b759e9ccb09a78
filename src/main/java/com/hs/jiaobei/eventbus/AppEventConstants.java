package com.hs.jiaobei.eventbus;

/**
 * eventbus常量
 */

public class AppEventConstants {

}
