/*
 * Reports APK download progress to the device progress endpoint, but only at fixed milestones.
 */
package com.dalrafen.sdk.util;

import android.text.TextUtils;

import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;

public class PostApkDownLoadUtils {
    public static void postProgress(String device_id, String access_token, int progress){
        // Values between milestones are skipped, so 40 sends nothing and 50 sends one report.
        if (progress==30||progress==50||progress==80||progress==100){
            if (!TextUtils.isEmpty(device_id)&&!TextUtils.isEmpty(access_token)){
                HashMap<String,String> hashMap=new HashMap<String, String>();
                hashMap.put("device_id",device_id);
                hashMap.put("access_token",access_token);
                hashMap.put("action","update");
                hashMap.put("val", String.valueOf(progress));
                // No callback is passed, so the response is not examined here.
                HttpUtils.doPostAsync(Constants.BASE_API + "/1/device/"+device_id+"/progress",hashMap,null);
            }
        }
    }
}
