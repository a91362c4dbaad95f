/*
 * Checks that SunningWebView enables JavaScript and registers a JsApi under the name "jsclass",
 * and that JsApi.startZhangChuApp starts an activity only once the package manager can resolve its
 * launcher.
 */
package com.dalrafen.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalrafen.sdk.jsapi.JsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SunningWebViewTest {

    @Test
    public void jsBridgeStartsTheZhangChuAppOnlyWhenInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SunningWebView webView = new SunningWebView(activity);
        JsApi jsApi = new JsApi(activity);
        webView.addJsInterface(jsApi);
        // shadowOf exposes what addJsInterface registered, looked up by name.
        assertSame(jsApi, shadowOf(webView).getJavascriptInterface("jsclass"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // No activity for the target package is registered yet, so nothing is started.
        jsApi.startZhangChuApp();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName launcher = new ComponentName("com.gold.palm.kitchen", "com.gold.palm.kitchen.MainActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Registering the component with a MAIN/LAUNCHER filter in Robolectric's shadow package
        // manager makes it resolvable as the launcher.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        jsApi.startZhangChuApp();
        // The second call now starts exactly that component.
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
