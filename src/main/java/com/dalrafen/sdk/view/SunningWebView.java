/*
 * A CacheWebView whose only addition is addJsInterface, which exposes a JsApi object to page
 * JavaScript under the name jsclass. On Android 4.2 and later, scripts can reach only the methods
 * annotated @JavascriptInterface.
 */
package com.dalrafen.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrafen.sdk.jsapi.JsApi;

public class SunningWebView extends CacheWebView {
    public SunningWebView(Context context) {
        super(context);
    }

    public SunningWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SunningWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Every call registers under the same name, so a later JsApi replaces the earlier one, and
     * pages see the change after the next load.
     */
    public void addJsInterface(final JsApi jsClass){
        addJavascriptInterface(jsClass,"jsclass");
    }
}
