/*
 * Builds form parameters for each device call of the cloud API and hands them, with the caller's
 * callback, to HttpUtils for an asynchronous GET or POST, so every method returns at once and the
 * result arrives only through the callback. The methods share no state besides the static
 * IQSDK.AccessToken, which several of them send when the caller passes a null or empty token.
 * Where the device id is part of the URL path it is also sent as a form field, except in the
 * status callback report. The ControlStatus overload of postControlStatus flattens the flags into
 * a pipe-separated string and delegates to the String overload.
 */
package com.dalrafen.sdk.cloud.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalrafen.sdk.IQSDK;
import com.dalrafen.sdk.bean.ControlStatus;
import com.dalrafen.sdk.util.LogUtils;
import com.dalrafen.sdk.util.ScreenUtils;
import com.dalrafen.sdk.util.YunOs;
import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 设备接口API<br/>
 */

public class DeviceApi {

    /**
     * mac 和 serial可能存在一者或者两者都存在的情况 <br/>
     *
     * @param mac          地址
     * @param serial       串号
     * @param access_token 令牌
     * @param packageName  包名
     * @param mCallBack    Http接口回调
     */
    public static void registerDevice(String mac, String serial, String access_token, String packageName, HttpUtils.CallBack mCallBack) {
        HashMap<String, String> params = new HashMap<>();
        // Both mac and serial are always put into the map, even when one of them is null or empty.
        params.put("mac", mac);
        params.put("serial", serial);
        // A null or empty token falls back to the static IQSDK.AccessToken; the same rule recurs
        // in every method here that checks the token.
        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }
        // The package key is sent only when a name is given, so an empty name leaves the key out
        // instead of sending a blank value.
        if (!TextUtils.isEmpty(packageName)) {
            LogUtils.d("registerDevice->packageName:" + packageName);
            params.put("package", packageName);
        }
        // Registration uses the version 2 path, while the other device calls here use version 1.
        HttpUtils.doPostAsync("https://api.acmecloud.example/2/device", params, mCallBack);
    }

    /**
     * @param device_id    设备id
     * @param access_token 令牌
     * @param mCallBack    Http接口回调
     */
    public static void getDeviceBindInfo(String device_id, String access_token, HttpUtils.CallBack mCallBack) {
        // The token is sent as given, with no fallback to IQSDK.AccessToken, so a null token goes
        // into the map unchanged; the bind and activate posts below behave the same way.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        params.put("access_token", access_token);
        // This GET reads the binding from the activate path, while the two posts below write to
        // that same path and are told apart only by their types field.
        String url = String.format(Locale.getDefault(), "https://api.acmecloud.example/1/device/%s/activate", device_id);
        HttpUtils.doGetAsync(url, params, mCallBack);
    }

    /**
     * @param device_id    设备id
     * @param access_token 令牌
     * @param own_id       厂家用户id
     * @param user_name    用户姓名
     * @param user_phone   用户电话
     * @param user_address 用户地址
     * @param mCallBack    Http接口回调
     */
    public static void postDeviceBindInfo(String device_id, String access_token, String own_id, String user_name, String user_phone, String user_address, HttpUtils.CallBack mCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        params.put("access_token", access_token);
        // The value bind here, against activate in postDeviceActivateInfo, is the only difference
        // between the two request bodies.
        params.put("types", "bind");
        params.put("own_id", own_id);
        params.put("user_name", user_name);
        params.put("user_phone", user_phone);
        params.put("user_address", user_address);
        String url = String.format(Locale.getDefault(), "https://api.acmecloud.example/1/device/%s/activate", device_id);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    /**
     * 激活设备<br/>
     *
     * @param device_id    设备id
     * @param access_token 令牌
     * @param own_id       厂家用户id
     * @param user_name    用户姓名
     * @param user_phone   用户电话
     * @param user_address 用户地址
     * @param mCallBack    Http接口回调
     */
    public static void postDeviceActivateInfo(String device_id, String access_token, String own_id, String user_name, String user_phone, String user_address, HttpUtils.CallBack mCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        params.put("access_token", access_token);
        params.put("types", "activate");
        params.put("own_id", own_id);
        params.put("user_name", user_name);
        params.put("user_phone", user_phone);
        params.put("user_address", user_address);
        String url = String.format(Locale.getDefault(), "https://api.acmecloud.example/1/device/%s/activate", device_id);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    public static void postDeviceInfo(Context context, String deviceId, String factoryId, String productId, String macAddress, String VersionStr, String access_token, HttpUtils.CallBack mCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mac", macAddress);
        params.put("device_id", deviceId);
        params.put("version", VersionStr);
        params.put("dt_id", productId);
        params.put("factory_uid", factoryId);
        String os_version = YunOs.getYunOSVersion();
        if (TextUtils.isEmpty(os_version)) {
            // Without a YunOs version the brand and Android release are joined with no separator,
            // so brand "abc" and release "9" give "abc9"; with a version, "YunOs" is put in front,
            // so "3.0" becomes "YunOs3.0".
            os_version = Build.BRAND + Build.VERSION.RELEASE;
        } else {
            os_version = "YunOs" + os_version;
        }
        params.put("os_version", os_version);
        // Width and height from ScreenUtils are joined by an asterisk, so 1920 and 1080 give
        // "1920*1080".
        String resolution = String.format(Locale.getDefault(), "%d*%d", ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        params.put("resolution", resolution);

        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }
        String url = String.format(Locale.getDefault(), "https://api.acmecloud.example/1/device/%s", deviceId);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    public static void postOnlineStatus(String deviceId, int status, String access_token, HttpUtils.CallBack mCallBack) {
        String url = String.format(Locale.getDefault(), "https://api.acmecloud.example/1/device/%s/status/online", deviceId);
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        // The int status is sent as its decimal text, so 1 becomes "1"; the method does not limit
        // which values may be passed.
        params.put("online_status", String.valueOf(status));
        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    /**
     * 将控制状态拼成字符串后上报<br/>
     *
     * @param device_id    设备id
     * @param status       状态
     * @param access_token 令牌
     * @param mCallBack    Http接口回调
     */
    public static void postControlStatus(String device_id, ControlStatus status, String access_token, HttpUtils.CallBack mCallBack) {
        // Eleven flags are written in a fixed order, each as 1 or 0 and each followed by a pipe
        // except the last, so the result always has eleven digits and ten separators. For example,
        // power and the control lock on with everything else off gives "1|0|0|0|0|0|0|0|0|0|1".
        // The order sets which flag each position reports, so reordering these blocks changes the
        // meaning, and status must be non-null.
        StringBuilder builder = new StringBuilder("");
        if (status.isPower()) {
            builder.append("1|");
        } else {
            builder.append("0|");
        }
        if (status.isLight()) {
            builder.append("1|");
        } else {
            builder.append("0|");
        }
        if (status.isBigWind()) {
            builder.append("1|");
        } else {
            builder.append("0|");
        }
        if (status.isSmallWind()) {
            builder.append("1|");
        } else {
            builder.append("0|");
        }
        if (status.isDisinfect()) {
            builder.append("1|");
        } else {
            builder.append("0|");
        }
        if (status.isDry()) {
            builder.append("1|");
        } else {
            builder.append("0|");
        }
        if (status.isDelay()) {
            builder.append("1|");
        } else {
            builder.append("0|");
        }
        if (status.isMiddleWind()) {
            builder.append("1|");
        } else {
            builder.append("0|");
        }
        if (status.isHasError()) {
            builder.append("1|");
        } else {
            builder.append("0|");
        }
        if (status.isFire()) {
            builder.append("1|");
        } else {
            builder.append("0|");
        }
        // The last flag gets no trailing pipe, so the string never ends with a separator.
        if (status.isElectronic_control_lock()) {
            builder.append("1");
        } else {
            builder.append("0");
        }
        postControlStatus(device_id, builder.toString(), access_token, mCallBack);
    }

    /**
     * 反馈接口<br/>
     *
     * @param device_id    设备id
     * @param status       状态
     * @param access_token 令牌
     * @param mCallBack    Http接口回调
     */
    public static void postControlStatus(String device_id, String status, String access_token, HttpUtils.CallBack mCallBack) {
        // Unlike the other device calls, the device id appears only in the URL path here and not
        // among the form parameters.
        String url = String.format(Locale.getDefault(), "https://api.acmecloud.example/1/device/%s/status/callback", device_id);
        HashMap<String, String> params = new HashMap<>();
        // type and symbol are fixed values sent with every report; only status and the token vary
        // from call to call.
        params.put("type", "1");
        params.put("symbol", "acmecloud控制");
        params.put("status", status);
        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }
        HttpUtils.doPostAsync(url, params, mCallBack);
    }
}
