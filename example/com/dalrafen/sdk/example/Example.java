/*
 * Runs the SDK end to end the way an app would. It gives Robolectric's device a bound download
 * service and disk space, writes an update file and a firmware image into a temporary folder that
 * CloudStandIn serves, then initialises IQSDK. It prints a range hood control frame as hex, the
 * answer to a token request, and the name and size of the firmware fetched by an MCU update check.
 * The token request and the update check finish on other threads, so the token is waited for
 * through a one-slot queue and the download by pumping the main looper.
 */
package com.dalrafen.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dalrafen.sdk.IQSDK;
import com.dalrafen.sdk.cloud.api.TokenApi;
import com.dalrafen.sdk.cloud.task.MCUCheckUpdateTask;
import com.dalrafen.sdk.serial.rangehood.RangeHood;
import com.dalrafen.sdk.stubs.CloudStandIn;
import com.dalrafen.sdk.util.http.HttpResponse;
import com.dalrafen.sdk.util.http.HttpUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What an app does with the SDK, on Robolectric's Android device, against the cloud stand-in in stubs/.
 * Run by the README's example command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android's part: FileDownloader's service is bound in this process, and the device has free space.
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                Robolectric.setupService(service).onBind(new Intent(app, service)));
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);

        // Files under this folder are served at the same path, so the json's url ending in
        // /fw/hood-3.bin names the file written here.
        File folder = Files.createTempDirectory("cloud").toFile();
        new File(folder, "fw").mkdirs();
        // Each line is 18 bytes in UTF-8, so the image is 18000 bytes, the size the last line
        // prints when the download succeeds.
        byte[] firmware = "hood firmware 1.3\n".repeat(1000).getBytes(StandardCharsets.UTF_8);
        Files.write(new File(folder, "fw/hood-3.bin").toPath(), firmware);
        Files.write(new File(folder, "fw/hood.json").toPath(), ("{\"name\":\"hood\",\"alias\":\"油烟机\",\"versionCode\":\"3\","
                + "\"versionName\":\"1.3\",\"url\":\"https://api.cookware.example/fw/hood-3.bin\",\"updateContent\":\"\","
                + "\"is_force\":\"no\",\"notify\":\"no\"}").getBytes(StandardCharsets.UTF_8));
        CloudStandIn cloud = CloudStandIn.start(folder);
        try {
            IQSDK.AppId = "demo-app";
            IQSDK.AppSecret = "demo-secret";
            // AppId and AppSecret are assigned before init and before the token request, which
            // passes no ids of its own.
            IQSDK.init(app, false);

            RangeHood hood = new RangeHood();
            hood.setPower(true);
            hood.setWind(2);
            hood.setLight(true);
            StringBuilder frame = new StringBuilder();
            for (byte b : hood.toBytes()) {
                // With a Byte argument %02X prints the two's-complement value as two unsigned hex
                // digits, so no & 0xFF is needed.
                frame.append(String.format("%02X ", b));
            }
            System.out.println("range hood frame (power on, wind 2, light on): " + frame.toString().trim());

            // The callback runs on an HttpUtils worker thread; this one-slot queue hands its text
            // to the test thread, and poll gives null after 10 seconds with no answer.
            final BlockingQueue<String> token = new ArrayBlockingQueue<>(1);
            TokenApi.getToken(null, null, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(HttpResponse result) {
                    token.add(result.getHttpCode() + " " + result.getBodyToString());
                }

                @Override
                public void onError(Exception e) {
                    token.add(e.toString());
                }
            });
            System.out.println("token answer: " + token.poll(10, TimeUnit.SECONDS));

            final AtomicReference<File> downloaded = new AtomicReference<>();
            new MCUCheckUpdateTask(app, "https://api.cookware.example/fw/hood.json", true, downloaded::set).run(false);
            // FileDownloader reports through the main looper, which Robolectric only runs when
            // told: each round advances it 10 ms and sleeps 10 ms so the download threads can
            // work, for at most 1500 rounds.
            for (int i = 0; i < 1500 && downloaded.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            File file = downloaded.get();
            System.out.println("MCU update downloaded: " + (file == null ? "nothing" : file.getName() + ", " + file.length() + " bytes"));
        } finally {
            // Stopped in finally so the server is shut down even when a step throws.
            cloud.stop();
        }
    }
}
