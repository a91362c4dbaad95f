/*
 * Sends repair requests, fault reports and feedback to the cloud API as asynchronous POSTs through
 * HttpUtils. Each call builds a fresh parameter map and substitutes the static IQSDK.AccessToken
 * when the given token is null or empty, and results reach the caller only through the callback.
 */
package com.dalrafen.sdk.cloud.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalrafen.sdk.IQSDK;
import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 服务接口API<br/>
 */
public class ServiceApi {

    /**
     * 云端报修
     */
    public static void postRepair(@NonNull String device_id, @NonNull String factory_id, int dt_id,
                                  String fault_desc, String fault_code, String order_time, String contact, String address, String access_token, HttpUtils.CallBack mCallBack) {
        final HashMap<String, String> params = new HashMap<>();
        // The factory id is sent as factory_symbol and the int dt_id as its decimal text; the
        // device id goes only into the URL path.
        params.put("factory_symbol", factory_id);
        params.put("dt_id", String.valueOf(dt_id));
        params.put("fault_desc", fault_desc);
        params.put("fault_code", fault_code);
        // order_time and address are optional and are left out when null or empty, while the other
        // fault fields are always put, even if null.
        if (!TextUtils.isEmpty(order_time)) {
            params.put("order_time", order_time);
        }
        params.put("contact", contact);
        if (!TextUtils.isEmpty(address)) {
            params.put("address", address);
        }
        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }
        String url = String.format(Locale.getDefault(), "https://api.acmecloud.example/1/device/%s/status/fault_commit", device_id);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    /**
     * 云端报错
     *
     * @param device_id  设备序列
     * @param factory_id 模板序列
     * @param dt_id      设备id
     * @param fault_code 故障码
     * @param fault_msg  故障消息
     * @param fault_type 故障类型
     */
    public static void postError(@NonNull String device_id, @NonNull String factory_id, int dt_id,
                                 String fault_code, String fault_msg, String fault_type, String access_token, HttpUtils.CallBack mCallBack) {
        final HashMap<String, String> params = new HashMap<>();
        // This endpoint uses short keys: symbol, dt, code, msg and type carry the factory id,
        // dt_id, fault code, message and fault type.
        params.put("symbol", factory_id);
        params.put("dt", String.valueOf(dt_id));
        params.put("code", fault_code);
        params.put("msg", fault_msg);
        params.put("type", fault_type);
        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }
        String url = String.format(Locale.getDefault(), "https://api.acmecloud.example/1/device/%s/status/fault_callback", device_id);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    /**
     * 在线建议<br/>
     */
    public static void postSuggestion(String device_id, String factory_id, String phone, String content, String score,
                                      String ext, String access_token, HttpUtils.CallBack mCallBack) {
        final HashMap<String, String> params = new HashMap<>();
        // The keys differ from the parameter names: the device id is sent as author, the factory
        // id as token, and ext as source.
        params.put("author", device_id);
        params.put("token", factory_id);
        params.put("phone", phone);
        params.put("content", content);
        params.put("score", score);
        params.put("source", ext);
        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }
        HttpUtils.doPostAsync("https://api.acmecloud.example/1/component/feedback", params, mCallBack);
    }
}
