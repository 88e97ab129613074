/*
 * Declares two static methods that are implemented in the native library loaded by
 * MainApplication.
 */
package com.dratenor.hazari;

public class NativeCaller {

    // native func
    public static native boolean b();
    public static native String abc(int a);
}
