/*
 * Reports APK download progress to the server, but only at the checkpoints 30, 50, 80 and 100, and
 * only when both the device id and the token are non-empty. Every other call does nothing. The
 * POST goes to POST_DEVICE_INFO + deviceId + "/progress" with action "update" and the percentage
 * as val. It has a null callback, so the caller never learns the outcome.
 */
package com.dalrafen.sdk.util;

import android.text.TextUtils;

import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;

public class PostApkDownLoadUtils {

    public static void postProgress(String deviceId, String access_token, int progress){
        // The check is exact equality, so progress that jumps from 29 to 31 never reports 30.
        if(progress == 30 || progress == 50 || progress == 80 || progress == 100){
            if(!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(access_token)){
                final HashMap<String, String> map = new HashMap<>();
                map.put("device_id",deviceId);
                map.put("access_token", access_token);
                map.put("action", "update");
                map.put("val", String.valueOf(progress));
                HttpUtils.doPostAsync(Constants.POST_DEVICE_INFO + deviceId + "/progress", map, null);
            }
        }
    }
}
