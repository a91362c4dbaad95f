/*
 * Keeps shared credentials in public static fields and sets up the SDK. init sets up
 * FileDownloader with the application context and copies the debug flag into LogUtils, which
 * RetrofitHelper reads once when it first builds its client.
 */
package com.dalrafen.sdk;

import android.content.Context;

import com.dalrafen.sdk.util.LogUtils;
import com.liulishuo.filedownloader.FileDownloader;

import java.lang.ref.WeakReference;

public class IQSDK {
    public static String AppId ;
    public static String AppSecret;
    public static String AccessToken;
    public static String Device_Id;
    public static final int VERSION = 1;
    private static WeakReference<Context> mContext;

    public static void init(Context context) {
        init(context,false);
    }

    public static void init(Context context,boolean isDebug) {
        FileDownloader.setup(context.getApplicationContext());
        LogUtils.isDebug=isDebug;
        // AppId prints as null unless it is assigned before init.
        LogUtils.d("SDK VERSION:" + VERSION + "  AppId:" + AppId);
    }

}
