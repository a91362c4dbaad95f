package com.dalrafen.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrafen.sdk.jsapi.JsClass;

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


    public void addJsInterface(final JsClass jsClass){
        addJavascriptInterface(jsClass,"jsclass");
    }
}
