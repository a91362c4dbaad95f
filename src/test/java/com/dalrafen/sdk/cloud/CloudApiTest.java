/*
 * Checks the request each cloud API builds by starting CloudStandIn on a temporary folder and
 * reading back its JSON description of what arrived: scheme, host, method, path, parameters and
 * body. Reply carries an HttpUtils callback result from the worker thread to the test thread and
 * parses that description. Other tests cover the network helpers, the progress posts, seen through
 * CloudStandIn's request list, and the Retrofit and RxJava path, which also fetches a file from
 * the folder. The server and folder are shared by every test in the class and stopped once at the
 * end.
 */
package com.dalrafen.sdk.cloud;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dalrafen.sdk.IQSDK;
import com.dalrafen.sdk.bean.ControlStatus;
import com.dalrafen.sdk.cloud.api.DeviceApi;
import com.dalrafen.sdk.cloud.api.ServiceApi;
import com.dalrafen.sdk.cloud.api.TokenApi;
import com.dalrafen.sdk.cloud.api.WeChatApi;
import com.dalrafen.sdk.cloud.api.WeatherApi;
import com.dalrafen.sdk.stubs.CloudStandIn;
import com.dalrafen.sdk.util.NetWorkUtils;
import com.dalrafen.sdk.util.PostApkDownLoadUtils;
import com.dalrafen.sdk.util.http.HttpResponse;
import com.dalrafen.sdk.util.http.HttpUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import okhttp3.OkHttpClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    private static CloudStandIn cloud;
    private static File folder;

    @BeforeClass
    public static void startCloud() throws Exception {
        folder = Files.createTempDirectory("cloud").toFile();
        // mcu.json is the file the last test expects back, text for text, from the update check.
        Files.write(new File(folder, "mcu.json").toPath(), "{\"versionCode\":\"7\"}".getBytes(StandardCharsets.UTF_8));
        cloud = CloudStandIn.start(folder);
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.stop();
    }

    /** Waits for an HttpUtils callback and reads the stand-in's echo of the request. */
    static class Reply implements HttpUtils.CallBack {
        /**
         * One slot: a second callback would make add throw IllegalStateException on the worker
         * thread.
         */
        private final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);

        @Override
        public void onRequestComplete(HttpResponse response) {
            result.add(response);
        }

        @Override
        public void onError(Exception e) {
            result.add(e);
        }

        CloudStandIn.Request echo() throws Exception {
            // poll returns null after 10 seconds without a callback; the assertion message then
            // shows null or the exception that arrived.
            Object got = result.poll(10, SECONDS);
            assertTrue(String.valueOf(got), got instanceof HttpResponse);
            assertEquals(200, ((HttpResponse) got).getHttpCode());
            // The body is CloudStandIn's JSON account of the request, parsed back into its Request
            // type.
            return new Gson().fromJson(((HttpResponse) got).getBodyToString(), CloudStandIn.Request.class);
        }
    }

    /** A loopback port that nothing listens on. */
    public static int closedPort() throws Exception {
        // Port 0 asks the system for any free port; closing the socket on leaving the block leaves
        // that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void tokenFallsBackToTheSdkIds() throws Exception {
        // These static fields stay set for later tests in the same run.
        IQSDK.AppId = "app-1";
        IQSDK.AppSecret = "secret-1";
        Reply reply = new Reply();
        // Empty and null ids are passed, and the expected parameters hold IQSDK's values instead,
        // plus grant_type.
        TokenApi.getToken("", null, reply);
        CloudStandIn.Request request = reply.echo();
        assertEquals("https", request.scheme);
        assertEquals("api.acmecloud.example", request.host);
        assertEquals("/1/token", request.path);
        // Map.of equality compares the whole map, so any extra parameter fails the test.
        assertEquals(Map.of("appid", "app-1", "secret", "secret-1", "grant_type", "client_credential"), request.params);
    }

    @Test
    public void registrationLeavesOutAMissingSerialAndBindingSaysItsType() throws Exception {
        Reply register = new Reply();
        // The null second argument is the serial; the expected map has no key for it, so a null
        // value is not sent at all.
        DeviceApi.registerDevice("AA:BB", null, "tok", "com.example.hood", register);
        CloudStandIn.Request request = register.echo();
        assertEquals("https", request.scheme);
        assertEquals("POST", request.method);
        assertEquals("/2/device", request.path);
        assertEquals(Map.of("mac", "AA:BB", "access_token", "tok", "package", "com.example.hood"), request.params);

        Reply bind = new Reply();
        DeviceApi.postDeviceBindInfo("d1", "tok", "u1", "Li", "138", "Hangzhou", bind);
        request = bind.echo();
        assertEquals("/1/device/d1/activate", request.path);
        // The bind and activate calls take the same arguments and are told apart by the types
        // parameter.
        assertEquals("bind", request.params.get("types"));
        assertEquals("Li", request.params.get("user_name"));

        Reply activate = new Reply();
        DeviceApi.postDeviceActivateInfo("d1", "tok", "u1", "Li", "138", "Hangzhou", activate);
        assertEquals("activate", activate.echo().params.get("types"));

        Reply info = new Reply();
        DeviceApi.getDeviceBindInfo("d1", "tok", info);
        request = info.echo();
        // A GET carries its parameters in the query string, which CloudStandIn reports as params
        // too.
        assertEquals("GET", request.method);
        assertEquals(Map.of("device_id", "d1", "access_token", "tok"), request.params);
    }

    @Test
    public void deviceReportsCarryOsScreenAndControlFlags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Reply info = new Reply();
        DeviceApi.postDeviceInfo(context, "d1", "f1", "p1", "AA:BB", "1.0", null, info);
        CloudStandIn.Request request = info.echo();
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        assertEquals("https", request.scheme);
        assertEquals("/1/device/d1", request.path);
        // Brand and release are joined with no separator, and resolution is width*height in pixels
        // from the app's DisplayMetrics.
        assertEquals(Build.BRAND + Build.VERSION.RELEASE, request.params.get("os_version"));
        assertEquals(screen.widthPixels + "*" + screen.heightPixels, request.params.get("resolution"));

        ControlStatus status = new ControlStatus();
        status.setPower(true);
        status.setBigWind(true);
        status.setDry(true);
        status.setFire(true);
        status.setElectronic_control_lock(true);
        Reply control = new Reply();
        DeviceApi.postControlStatus("d1", status, "tok", control);
        request = control.echo();
        assertEquals("/1/device/d1/status/callback", request.path);
        // Five flags are set and five of the eleven pipe-separated fields are 1; each unset flag
        // sends 0.
        assertEquals("1|0|1|0|0|1|0|0|0|1|1", request.params.get("status"));
    }

    @Test
    public void repairLeavesOutEmptyOrderTimeAndAddress() throws Exception {
        Reply reply = new Reply();
        // The "" and null arguments are the order time and address the test name mentions; neither
        // appears in the expected map, while the int 3 is sent as dt_id "3".
        ServiceApi.postRepair("d1", "f1", 3, "no wind", "E1", "", "138", null, "tok", reply);
        CloudStandIn.Request request = reply.echo();
        assertEquals("https", request.scheme);
        assertEquals("/1/device/d1/status/fault_commit", request.path);
        assertEquals(Map.of("factory_symbol", "f1", "dt_id", "3", "fault_desc", "no wind", "fault_code", "E1",
                "contact", "138", "access_token", "tok"), request.params);
    }

    @Test
    public void weatherSendsTheCityOnlyWhenGiven() throws Exception {
        Reply weather = new Reply();
        WeatherApi.getWeather("tok", "杭州", weather);
        CloudStandIn.Request request = weather.echo();
        assertEquals("https", request.scheme);
        assertEquals("/2/component/weather", request.path);
        assertEquals(Map.of("access_token", "tok", "city", "杭州"), request.params);

        Reply v3 = new Reply();
        // A null city leaves the parameter out, so only access_token remains.
        WeatherApi.getV3Weather("tok", null, v3);
        request = v3.echo();
        assertEquals("/1/component/v3weather", request.path);
        assertEquals(Map.of("access_token", "tok"), request.params);
    }

    @Test
    public void weChatSendsJsonGetsTheQrCodeImageAndMedia() throws Exception {
        Reply send = new Reply();
        WeChatApi.sendWeChatMessage("ab-cd-ef", "text", "open-1", "你好", send);
        CloudStandIn.Request request = send.echo();
        assertEquals("https", request.scheme);
        assertEquals("wechat.acmecloud.example", request.host);
        // The dashes of the partner id are dropped in the path: ab-cd-ef becomes abcdef.
        assertEquals("/partner/abcdef/wechat/send", request.path);
        // This call sends JSON, so it is read from the request body rather than params.
        assertEquals(Map.of("type", "text", "openid", "open-1", "content", "你好"), new Gson().fromJson(request.body, Map.class));

        final AtomicReference<Object> qr = new AtomicReference<>();
        final CountDownLatch got = new CountDownLatch(1);
        // The QR result comes on another thread; the latch waits for it and the reference carries
        // either the bitmap or the exception.
        WeChatApi.getWeChatQrCodeUrl("ab-cd", "device-42", "tok", new WeChatApi.QrResult() {
            @Override
            public void onBitmapGet(Bitmap bmp) {
                qr.set(bmp);
                got.countDown();
            }

            @Override
            public void onError(Exception e) {
                qr.set(e);
                got.countDown();
            }
        });
        assertTrue(got.await(10, SECONDS));
        Bitmap bitmap = (Bitmap) qr.get();
        // Width is 4 per character of the device id, 4 * 9 = 36, and height is 32.
        assertEquals(4 * "device-42".length(), bitmap.getWidth());
        assertEquals(32, bitmap.getHeight());

        // The synchronous media call returns the response stream; try-with-resources closes it
        // once its JSON is read.
        try (InputStream media = WeChatApi.getWeChatMediaFileSync("m1", "tok")) {
            request = new Gson().fromJson(new String(media.readAllBytes(), StandardCharsets.UTF_8), CloudStandIn.Request.class);
        }
        // The media request goes to a different host from the message call above.
        assertEquals("api.weixin.qq.com", request.host);
        assertEquals("/cgi-bin/media/get", request.path);
        assertEquals("m1", request.params.get("media_id"));
    }

    @Test
    public void networkChecksFollowTheActiveNetworkAndThe204() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(NetWorkUtils.checkNetWork(app));
        // With no active network info, checkNetWork reports false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetWorkUtils.checkNetWork(app));

        assertTrue(checkNetWorkAvailable());
        // HTTPS requests in this run follow the https.proxyPort property; pointing it at a closed
        // port makes the availability check's request fail, and finally restores the old value.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", String.valueOf(closedPort()));
        try {
            assertFalse(checkNetWorkAvailable());
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    private static boolean checkNetWorkAvailable() throws Exception {
        final BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
        // The answer arrives on another thread, through result::add.
        NetWorkUtils.checkNetWorkAvailable(result::add);
        Boolean available = result.poll(10, SECONDS);
        // Checked before unboxing, so a timeout fails the assertion rather than throwing
        // NullPointerException.
        assertNotNull(available);
        return available;
    }

    @Test
    public void progressIsReportedOnlyAtItsStepsWithBothIds() throws Exception {
        // Of these four posts only 30 and the tokened 100 are expected to arrive: 40 is not a
        // reporting step and the null token keeps the other 100 from being sent.
        PostApkDownLoadUtils.postProgress("d9", "tok", 30);
        PostApkDownLoadUtils.postProgress("d9", "tok", 40);
        PostApkDownLoadUtils.postProgress("d9", null, 100);
        PostApkDownLoadUtils.postProgress("d9", "tok", 100);
        List<String> values = new ArrayList<>();
        // The posts take no callback, so the test reads CloudStandIn's request list every 50 ms
        // for up to 100 rounds, rebuilding the list each time until two have arrived.
        for (int i = 0; i < 100 && values.size() < 2; i++) {
            Thread.sleep(50);
            values.clear();
            for (CloudStandIn.Request request : cloud.requests()) {
                if (request.path.equals("/1/device/d9/progress")) {
                    assertEquals("api.cookware.example", request.host);
                    values.add(request.params.get("val"));
                }
            }
        }
        // Sorting the strings puts "100" before "30", matching the expected order.
        values.sort(null);
        assertEquals(List.of("100", "30"), values);
    }

    @Test
    public void retrofitCallsAndUpdateChecksGoThroughOkHttp() throws Exception {
        // Clears the static retrofitHelper field so the next getInstance builds a fresh helper
        // after IQSDK.init below.
        Field instance = RetrofitHelper.class.getDeclaredField("retrofitHelper");
        instance.setAccessible(true);
        instance.set(null, null);
        IQSDK.init(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        Logger okHttpLog = Logger.getLogger(OkHttpClient.class.getName());
        // Captures what OkHttp writes to its java.util.logging logger during the token call.
        okHttpLog.addHandler(handler);
        Map<String, String> query = new HashMap<>();
        query.put("appid", "app-2");
        // toBlocking().first() waits on this thread for the first emitted body.
        String token = RetrofitHelper.getInstance(null).getRetrofitService().getToken(query).toBlocking().first();
        okHttpLog.removeHandler(handler);
        // flush moves StreamHandler's buffered text into the byte stream before it is checked; an
        // empty log means OkHttp logged nothing.
        handler.flush();
        assertEquals("", log.toString());
        CloudStandIn.Request request = new Gson().fromJson(token, CloudStandIn.Request.class);
        assertEquals("api.iotcloud.example", request.host);
        assertEquals("/1/token", request.path);
        assertEquals("app-2", request.params.get("appid"));

        // A served file comes back as its exact text; an unreachable port ends in onError, so the
        // result is a Throwable.
        assertEquals("{\"versionCode\":\"7\"}", checkUpdate("https://api.cookware.example/mcu.json"));
        assertTrue(checkUpdate("http://localhost:" + closedPort() + "/mcu.json") instanceof Throwable);
    }

    private static Object checkUpdate(String url) throws Exception {
        // One slot for either the text or the Throwable; poll gives null after 10 seconds.
        final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
        ApiTask.getCheckUpdateResult(url, new ApiCallBack<String>() {
            @Override
            public void onResult(String data) {
                result.add(data);
            }

            @Override
            public void onError(Throwable throwable) {
                result.add(throwable);
            }
        });
        return result.poll(10, SECONDS);
    }
}
