/*
 * Exposes one method to JavaScript in an Android WebView that launches another installed app by
 * its package name through the Context given to the constructor.
 */
package com.dalrafen.sdk.jsapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

public class JsApi {
    private Context context;
    public JsApi(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public void startZhangChuApp(){
        PackageManager packageManager = context.getPackageManager();
        Intent intent;
        // Any exception from the launch-intent lookup or from starting the activity is caught, so
        // the call returns quietly.
        try {
            intent = packageManager.getLaunchIntentForPackage("com.gold.palm.kitchen");
            context.startActivity(intent);
        }catch (Exception e){

        }
    }

    public void destroy(){
        context = null;
    }
}
