/*
 * Two connectivity checks. checkNetWork is synchronous and only asks Android whether there is an
 * active network. checkNetWorkAvailable sends an asynchronous GET to the CHECK_NET_AVAILABLE
 * endpoint and reports the result through a callback. The async probe counts only an HTTP 204 as
 * reachable, so any other status, such as a 200 page from a proxy, reports false, as does a
 * request error.
 */
package com.dalrafen.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrafen.sdk.util.http.HttpResponse;
import com.dalrafen.sdk.util.http.HttpUtils;

/**
 * 网络相关工具类
 */
public class NetWorkUtils {

    /**
     * 检测当的网络（WLAN、3G/2G）状态
     *
     * @param context Context
     * @return true 表示网络可用
     */
    public static boolean checkNetWork(Context context) {
        // Returns false for a null context or when there is no active network. isAvailable says a
        // network exists, not that the server can be reached.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void  checkNetWorkAvailable(final CheckNetCallBack callBack){
        HttpUtils.doGetAsync(Constants.CHECK_NET_AVAILABLE, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(HttpResponse result) {
                // With a null callback the request is still sent, but both the result and any
                // error are dropped.
                if (callBack != null){
                    if (result.getHttpCode() == 204){
                        callBack.checkNetWork(true);
                    }else{
                        callBack.checkNetWork(false);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (callBack != null){
                    callBack.checkNetWork(false);
                }
            }
        });
    }

    public interface CheckNetCallBack{
        void checkNetWork(boolean canDownLoad);
    }

}
