/*
 * Turns on JavaScript, DOM storage and header-driven HTTP caching for a WebView built through any
 * of its three constructors.
 */
package com.dalrafen.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 开启JavaScript、DOM存储和默认Http缓存的WebView
 */
public class CacheWebView extends WebView {
    public CacheWebView(Context context) {
        super(context);
        initSettings();
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public CacheWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_DEFAULT uses cached pages when the HTTP cache headers allow and loads from the
        // network otherwise.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
