/*
 * Exposes the framework ArrayUtil members under this app's package, adding nothing.
 */
package com.hs.jiaobei.utils;

public class ArrayUtil extends com.lorbera.framework.utils.ArrayUtil {
}
