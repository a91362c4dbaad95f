/*
 * Checks that IQSDK.init with debug on sets LogUtils.isDebug and logs one version line under the
 * IQSdk tag, and that the one-argument init clears debug, logs nothing more, and gives
 * FileDownloader the app context so downloads can be created.
 */
package com.dalrafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalrafen.sdk.util.LogUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IQSDKTest {

    @Test
    public void initWithDebugLogsTheVersionAndPlainInitTurnsTheLogOff() {
        Application app = RuntimeEnvironment.getApplication();
        IQSDK.init(app, true);
        assertTrue(LogUtils.isDebug);
        assertEquals(1, ShadowLog.getLogsForTag("IQSdk").size());
        assertTrue(ShadowLog.getLogsForTag("IQSdk").get(0).msg.startsWith("SDK VERSION:1"));

        IQSDK.init(app);
        assertFalse(LogUtils.isDebug);
        // Still one entry: the second init adds no IQSdk log line.
        assertEquals(1, ShadowLog.getLogsForTag("IQSdk").size());
        assertEquals(app, FileDownloadHelper.getAppContext());
        assertNotNull(FileDownloader.getImpl().create("https://api.cookware.example/fw.bin"));
    }
}
