/*
 * Returns two strings computed in the native library "PelriTec", which the static initializer
 * loads before either native method can run.
 */
package com.pelritec.sdk.utils;

/**
 * 调用native层方法的类
 */
public class PelriTecNativeMethod {

    public native static String setUserBaseUrl();
    public native static String setPayBaseUrl();

    public static String getUserBaseUrl() { return setUserBaseUrl(); }
    public static String getPayBaseUrl() { return setPayBaseUrl(); }

    static
    {
        System.loadLibrary("PelriTec");
    }
}
