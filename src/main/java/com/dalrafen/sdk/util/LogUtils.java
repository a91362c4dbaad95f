/*
 * Thin wrappers over android.util.Log that write every message under one fixed tag. Output depends
 * on the public static isDebug switch, which starts as true and can be changed at runtime by any
 * caller. eInfo is the exception: it logs whether or not isDebug is set.
 */
package com.dalrafen.sdk.util;

import android.util.Log;

/**
 * 标准LOG日志输出类
 */
public class LogUtils {
    private static final String TAG = "IQSdk";
    public static boolean isDebug = true; //控制LOG总开关，debug模式才会输出LOG

    public static void d(String s) {
        if (isDebug) {
            Log.d(TAG, s);
        }
    }

    public static void v(String s) {
        if (isDebug) {
            Log.v(TAG, s);
        }
    }

    public static void i(String s) {
        if (isDebug) {
            Log.i(TAG, s);
        }
    }

    public static void e(String s) {
        if (isDebug) {
            Log.e(TAG, s);
        }
    }

    public static void w(String s) {
        if (isDebug) {
            Log.w(TAG, s);
        }
    }

    /**
     * Builds the message, a "-----" separator, the throwable's message (StringBuffer appends
     * "null" if it has none), and then one stack frame per line. A null throwable throws
     * NullPointerException here.
     */
    public static void eInfo(String msg, Throwable throwable){
        StringBuffer info = new StringBuffer();
        info.append(msg).append("-----").append(throwable.getMessage()).append("\n");
        //获取组装错误信息
        for (StackTraceElement element : throwable.getStackTrace()){
            info.append(element.toString()).append("\n");
        }
        Log.e(TAG,info.toString());
    }

}
