/*
 * Requests an access token by GET with a client-credential grant, sending the given app id and
 * secret or, when either is null or empty, the static IQSDK.AppId or IQSDK.AppSecret.
 */
package com.dalrafen.sdk.cloud.api;

import android.text.TextUtils;

import com.dalrafen.sdk.IQSDK;
import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;

public class TokenApi {

    public static void getToken(String appid, String appSecret, HttpUtils.CallBack mCallBack) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(appid)) {
            appid = IQSDK.AppId;
        }
        if (TextUtils.isEmpty(appSecret)) {
            appSecret = IQSDK.AppSecret;
        }
        params.put("appid", appid);
        params.put("secret", appSecret);
        params.put("grant_type", "client_credential");
        HttpUtils.doGetAsync("https://api.acmecloud.example/1/token", params, mCallBack);
    }
}
