/*
 * Fetches weather data by asynchronous GET through HttpUtils, sending the token as given and the
 * city only when it is non-empty; the two methods differ only in their endpoint path.
 */
package com.dalrafen.sdk.cloud.api;

import android.text.TextUtils;

import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class WeatherApi {
    public static void getWeather(String access_token, String city, HttpUtils.CallBack mCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        // An empty city leaves the key out entirely instead of sending a blank value.
        if(!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }
        HttpUtils.doGetAsync("https://api.acmecloud.example/2/component/weather", params, mCallBack);
    }

    public static void getV3Weather(String access_token, String city, HttpUtils.CallBack mCallBack){
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        if(!TextUtils.isEmpty(city)) {
            params.put("city", city);
        }
        HttpUtils.doGetAsync("https://api.acmecloud.example/1/component/v3weather", params, mCallBack);
    }
}
