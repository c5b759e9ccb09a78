/*
 * Makes the framework ArrayUtil available under this package without adding members.
 */
package com.lorbera.schoollife.utils;

public class ArrayUtil extends com.lorbera.framework.utils.ArrayUtil {
}
