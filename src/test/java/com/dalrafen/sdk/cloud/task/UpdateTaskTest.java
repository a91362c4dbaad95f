/*
 * Drives the MCU and OTA update tasks and the download task against CloudStandIn on Robolectric,
 * serving update json files and random firmware from a temporary folder. Each test writes its
 * files with serve and serveUpdate, starts a task, then calls pumpUntil to run the main looper
 * until a condition holds: a file handed to downloaded, a window shown or gone, a toast, a stored
 * preference or a log line. window finds SDK windows through the window manager's shadow, and
 * checks counts the requests CloudStandIn received for a path. The server, folder and service
 * binder are shared across tests, while downloaded is fresh for each test instance.
 */
package com.dalrafen.sdk.cloud.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrafen.sdk.IQSDK;
import com.dalrafen.sdk.R;
import com.dalrafen.sdk.cloud.CloudApiTest;
import com.dalrafen.sdk.stubs.CloudStandIn;
import com.dalrafen.sdk.util.SPUtils;
import com.dalrafen.sdk.view.AlertWindowDialog;
import com.dalrafen.sdk.view.FloatTextProgressBar;
import com.dalrafen.sdk.view.ProgressDialog;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class UpdateTaskTest {
    private static CloudStandIn cloud;
    private static File folder;
    /**
     * Kept static because FileDownloader keeps its bound service from test to test, so the same
     * binder is registered each time.
     */
    private static IBinder binder;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicReference<File> downloaded = new AtomicReference<>();

    @BeforeClass
    public static void startCloud() throws Exception {
        folder = Files.createTempDirectory("updates").toFile();
        cloud = CloudStandIn.start(folder);
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.stop();
    }

    /** Android's part: FileDownloader's service, bound in this process (FileDownloader keeps it from test to test), and free disk space. */
    @Before
    public void bindDownloadService() {
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        // The service is set up once; the binding is registered again in every test, as each test
        // gets a new application.
        if (binder == null) {
            binder = Robolectric.setupService(service).onBind(new Intent(app, service));
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), binder);
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        IQSDK.init(app);
    }

    private static String serve(String name, byte[] content) throws Exception {
        File file = new File(folder, name);
        // Names such as fw/x.bin need their folder created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        // The url path is the file's name under the folder, which is how CloudStandIn finds it.
        return "https://api.cookware.example/" + name;
    }

    private static String serveUpdate(String name, int versionCode, String isForce, String notify, String fileUrl) throws Exception {
        // versionName is 1.<code> and alias repeats the name: serveUpdate("hood", 3, ...) gives
        // versionCode "3" and versionName "1.3", served as hood.json.
        String json = String.format("{\"name\":\"%s\",\"alias\":\"%s\",\"versionCode\":\"%d\",\"versionName\":\"1.%d\","
                + "\"url\":\"%s\",\"updateContent\":\"\",\"is_force\":\"%s\",\"notify\":\"%s\"}",
                name, name, versionCode, versionCode, fileUrl, isForce, notify);
        return serve(name + ".json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] firmware(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes the same on every run for a given size.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** Runs the main looper, where FileDownloader calls back 10 ms later, until done. */
    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds of 10 ms looper time and 10 ms real sleep, about 15 seconds of
        // sleeping; the final assert fails the test if the condition never held.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Returns the first added view of the type, or null when none is showing.
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private MCUCheckUpdateTask mcuTask(String url) {
        return new MCUCheckUpdateTask(app, url, false, downloaded::set);
    }

    @Test
    public void forcedMcuUpdateDownloadsAndStoresTheFirmware() throws Exception {
        byte[] bin = firmware(3000);
        // A forced update run with false is expected to download without ever showing the progress
        // window; windowShown is checked every round because a window could come and go between
        // checks.
        mcuTask(serveUpdate("hood", 3, "yes", "no", serve("fw/hood-3.bin", bin))).run(false);
        boolean[] windowShown = {false};
        pumpUntil(() -> {
            windowShown[0] |= window(ProgressDialog.class) != null;
            return downloaded.get() != null;
        });
        assertFalse(windowShown[0]);

        assertArrayEquals(bin, Files.readAllBytes(downloaded.get().toPath()));
        // The stored keys are the update name plus mcu-versionCode and mcu-absolutePath, so hood
        // gives hoodmcu-versionCode = 3.
        assertEquals(3, SPUtils.get(app, "hoodmcu-versionCode", 0));
        assertEquals(downloaded.get().getAbsolutePath(), SPUtils.get(app, "hoodmcu-absolutePath", ""));
    }

    @Test
    public void optionalMcuUpdateAsksFirstThenDownloadsWithTheProgressWindow() throws Exception {
        byte[] bin = firmware(2000);
        // Not forced, so the task asks first: nothing is downloaded until the sure button in the
        // alert window is clicked.
        mcuTask(serveUpdate("stove", 4, "no", "no", serve("fw/stove-4.bin", bin))).run(true);
        pumpUntil(() -> window(AlertWindowDialog.class) != null);
        AlertWindowDialog dialog = window(AlertWindowDialog.class);
        // Idles the looper so anything posted while the dialog was shown has run before its title
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MCU版本升级", ((TextView) dialog.findViewById(R.id.id_tv_pb_title)).getText().toString());
        assertNull(downloaded.get());

        // The click swaps the alert for the progress window at once, before any pumping.
        dialog.findViewById(R.id.id_tv_pb_sure).performClick();
        assertNull(window(AlertWindowDialog.class));
        assertTrue(window(ProgressDialog.class) != null);
        pumpUntil(() -> downloaded.get() != null);
        assertArrayEquals(bin, Files.readAllBytes(downloaded.get().toPath()));
    }

    @Test
    public void mcuVersionNotNewerOrBrokenDownloadsNothing() throws Exception {
        String url = serveUpdate("oven", 3, "yes", "no", serve("fw/oven-3.bin", firmware(100)));
        // The task already has version 3, the same as served, so it only toasts; then a truncated
        // json makes the info fetch fail, and neither run may request the oven firmware.
        mcuTask(url).setVersionCode(3).run(true);
        pumpUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        mcuTask(serve("broken.json", "{\"name\":".getBytes(StandardCharsets.UTF_8))).run(true);
        pumpUntil(() -> "获取服务器更新信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(downloaded.get());
        for (CloudStandIn.Request request : cloud.requests()) {
            assertFalse(request.path, request.path.equals("/fw/oven-3.bin"));
        }
    }

    @Test
    public void scheduledMcuChecksStopOnDestroy() throws Exception {
        String url = serveUpdate("hob", 1, "yes", "no", serve("fw/hob-1.bin", firmware(100)));
        MCUCheckUpdateTask task = mcuTask(url).setVersionCode(1);
        // Run repeatedly with 0 and 50 ms; the test waits for at least two fetches of hob.json
        // before destroying the task.
        task.run(false, 0, 50, TimeUnit.MILLISECONDS);
        pumpUntil(() -> checks("/hob.json") >= 2);
        task.destroy();
        // The first 300 ms lets a fetch already in flight finish; after that the count must stay
        // still for another 300 ms.
        Thread.sleep(300);
        int checks = checks("/hob.json");
        Thread.sleep(300);
        assertEquals(checks, checks("/hob.json"));
    }

    @Test
    public void scheduledChecksWithoutNetworkKeepTellingTheUser() throws Exception {
        // No active network: each scheduled check of either task should toast instead of fetching.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MCUCheckUpdateTask mcu = mcuTask("https://api.cookware.example/none.json");
        OTACheckUpdateTask ota = new OTACheckUpdateTask(app, "https://api.cookware.example/none.json");
        mcu.run(true, 0, 50, TimeUnit.MILLISECONDS);
        ota.run(true, 0, 50, TimeUnit.MILLISECONDS);
        // Four toasts from two tasks means at least one task kept checking after its first
        // failure.
        pumpUntil(() -> ShadowToast.shownToastCount() >= 4);
        mcu.destroy();
        ota.destroy();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
    }

    private static int checks(String path) {
        int count = 0;
        for (CloudStandIn.Request request : cloud.requests()) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    private String runForcedOta(String name) throws Exception {
        // Build incremental 100 against the served versionCode 101 makes the OTA newer, and
        // is_force and notify are both yes.
        ShadowBuild.setVersionIncremental("100");
        serve("ota/" + name + ".zip", firmware(4000));
        new OTACheckUpdateTask(app, serveUpdate(name, 101, "yes", "yes", "https://api.cookware.example/ota/" + name + ".zip"),
                false, null).run(false);
        // A stored path under the name plus ota-absolutePath marks the OTA as downloaded.
        pumpUntil(() -> !((String) SPUtils.get(app, name + "ota-absolutePath", "")).isEmpty());
        return (String) SPUtils.get(app, name + "ota-absolutePath", "");
    }

    @Test
    public void otaPackageGoesToTheInstalledUpdaterApp() throws Exception {
        PackageInfo updater = new PackageInfo();
        // With this package installed, the OTA file is handed to it by an intent action and a file
        // extra carrying the stored path.
        updater.packageName = "com.softwinner.autoupdate";
        shadowOf(app.getPackageManager()).installPackage(updater);
        String path = runForcedOta("system-a");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("softwinner.intent.action.autoupdate", intent.getAction());
        assertEquals(path, intent.getStringExtra("file"));
        assertEquals(101, SPUtils.get(app, "system-aota-versionCode", 0));
    }

    @Test
    public void otaWithoutUpdaterAppInstallsTheBundledOne() throws Exception {
        String path = runForcedOta("system-b");
        // Without that package, an AutoUpdate.apk is written beside the OTA file and installed
        // through the intent PackageUtils.install builds for a content uri.
        File updater = new File(new File(path).getParent(), "AutoUpdate.apk");
        assertTrue(updater.exists());

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.dalrafen.sdk.fileprovider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The descriptor's size matching the apk's length shows the content uri resolves to that
        // file.
        assertEquals(updater.length(), app.getContentResolver().openFileDescriptor(intent.getData(), "r").getStatSize());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void downloadWindowShowsProgressAndGoesAwayWhenDone() throws Exception {
        // 4 << 20 is 4194304 bytes, large enough for progress to be reported before completion.
        byte[] bin = firmware(4 << 20);
        new CheckUpdateFDTask(app, "big.bin", true, false).readyDownload(serve("fw/big.bin", bin), downloaded::set);
        // The bar is taken before pumping because the window is removed when the download ends.
        FloatTextProgressBar bar = window(ProgressDialog.class).findViewById(R.id.id_pb_progress_progress_dialog);
        pumpUntil(() -> downloaded.get() != null);

        assertTrue(bar.getProgress() > 0);
        assertNull(window(ProgressDialog.class));
        assertArrayEquals(bin, Files.readAllBytes(downloaded.get().toPath()));
    }

    @Test
    public void failedDownloadTakesTheWindowAway() throws Exception {
        // Nothing listens on this port, so the download fails; the window must still go away and
        // no file is delivered.
        new CheckUpdateFDTask(app, "lost.bin", true, true).readyDownload("http://localhost:" + CloudApiTest.closedPort() + "/lost.bin", downloaded::set);
        assertTrue(window(ProgressDialog.class) != null);
        pumpUntil(() -> window(ProgressDialog.class) == null);
        assertNull(downloaded.get());
    }

    @Test
    public void cancellingAnOptionalDownloadPausesIt() throws Exception {
        String url = serve("fw/paused.bin", firmware(4 << 20));
        new CheckUpdateFDTask(app, "paused.bin", true, false).readyDownload(url, downloaded::set);
        // FileDownloader takes the task into its list on its own thread: a pause before that is lost
        pumpUntil(() -> logged("pending"));
        window(ProgressDialog.class).findViewById(R.id.id_tv_pb_cancel).performClick();
        assertNull(window(ProgressDialog.class));

        // The expected path is paused.bin in the external cache dir, or in the internal cache dir
        // when there is none.
        File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        String path = new File(dir, "paused.bin").getAbsolutePath();
        // The paused log line comes later on FileDownloader's thread, so the status is read only
        // after it.
        pumpUntil(() -> logged("paused"));
        assertEquals(FileDownloadStatus.paused, FileDownloader.getImpl().getStatus(url, path));
        assertNull(downloaded.get());
    }

    private static boolean logged(String start) {
        // True once any log line under the task's tag starts with the given word.
        return ShadowLog.getLogsForTag("SDK-Core--CheckUpdate").stream().anyMatch(log -> log.msg.startsWith(start));
    }
}
