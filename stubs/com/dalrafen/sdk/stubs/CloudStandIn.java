/*
 * Stand-in for the vendor's cloud, which cannot be reached here: the device cloud (api.acmecloud.example,
 * api.cookware.example, api.iotcloud.example), the WeChat partner service (wechat.acmecloud.example), the WeChat
 * media host (api.weixin.qq.com) and the update file host. It is not the vendor's service: it serves files from a
 * folder, answers 204 to .../generate_204, hands out QR code images drawn from the scene id, and echoes every other
 * request back as JSON. The SDK's own fixed URLs reach it through the JVM's proxy settings, which start() sets:
 * plain HTTP to an HTTP server, HTTPS through a CONNECT tunnel to a TLS server.
 *
 * cloud.p12 beside this file is its key store and the clients' trust store, made once with:
 * keytool -genkeypair -alias cloud -keyalg RSA -keysize 2048 -validity 36500 -storetype PKCS12 \
 *   -keystore stubs/cloud.p12 -storepass dalrafen -dname CN=api.cookware.example \
 *   -ext SAN=dns:api.cookware.example,dns:mix.cookware.example,dns:api.weixin.qq.com,dns:api.iotcloud.example,dns:mix.iotcloud.example,\
 *   dns:api.acmecloud.example,dns:wechat.acmecloud.example,dns:wechat.iotcloud.example,dns:wechat.cookware.example
 */
package com.dalrafen.sdk.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudStandIn {
    private static final String KEY_STORE = "stubs/cloud.p12";
    private static final String PASSWORD = "dalrafen";
    private static final Pattern QR_CODE = Pattern.compile("/partner/[^/]+/qrcode/id_scene");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern QR_IMAGE = Pattern.compile("/qrcode/image/([^/]+)\\.png");

    /** A request as the stand-in got it. */
    public static class Request {
        public String scheme;
        public String method;
        public String host;
        public String path;
        public Map<String, String> params = new LinkedHashMap<>();
        public String body;
    }

    private final File folder;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;

    private CloudStandIn(File folder) {
        this.folder = folder;
    }

    /** Starts the stand-in on loopback, serving the files of the folder, and points the JVM's proxies at it. */
    public static CloudStandIn start(File folder) throws Exception {
        CloudStandIn cloud = new CloudStandIn(folder);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        cloud.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        cloud.https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        cloud.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{cloud.http, cloud.https}) {
            server.createContext("/", cloud::handle);
            server.setExecutor(cloud.executor);
            server.start();
        }
        cloud.tunnel = new ServerSocket(0, 50, loopback);
        cloud.executor.execute(cloud::acceptTunnels);

        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(cloud.http.getAddress().getPort()));
        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(cloud.tunnel.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", new File(KEY_STORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return cloud;
    }

    public void stop() throws IOException {
        http.stop(0);
        https.stop(0);
        tunnel.close();
        executor.shutdownNow();
    }

    /** The requests got so far, oldest first. */
    public List<Request> requests() {
        return requests;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                executor.execute(() -> openTunnel(client));
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Reads the CONNECT head, then copies bytes both ways between the client and the TLS server. */
    private void openTunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(https.getAddress().getAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int matched = 0;
            while (matched < 4) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            executor.execute(() -> copy(server, c));
            copy(c, server);
        } catch (IOException ignored) {
            // the client or the server went away
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // the other side went away
        } finally {
            try {
                to.shutdownOutput();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.scheme = exchange instanceof HttpsExchange ? "https" : "http";
        request.method = exchange.getRequestMethod();
        request.host = exchange.getRequestHeaders().getFirst("Host");
        request.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (body.length > 0) {
            request.body = new String(body, StandardCharsets.UTF_8);
        }
        requests.add(request);

        File file = new File(folder, request.path);
        Matcher image = QR_IMAGE.matcher(request.path);
        if (file.isFile()) {
            serveFile(exchange, Files.readAllBytes(file.toPath()));
        } else if (request.path.endsWith("/generate_204")) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else if (QR_CODE.matcher(request.path).matches()) {
            String url = "http://" + request.host + "/qrcode/image/"
                    + URLEncoder.encode(String.valueOf(request.params.get("scene_id")), "UTF-8") + ".png";
            respond(exchange, 200, "text/plain; charset=UTF-8", url.getBytes(StandardCharsets.UTF_8));
        } else if (image.matches()) {
            respond(exchange, 200, "image/png", drawQrCode(URLDecoder.decode(image.group(1), "UTF-8")));
        } else {
            respond(exchange, 200, "application/json; charset=UTF-8", new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The whole file, or the part that a Range header asks for. */
    private static void serveFile(HttpExchange exchange, byte[] content) throws IOException {
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (!range.matches()) {
            respond(exchange, 200, "application/octet-stream", content);
            return;
        }
        int from = Integer.parseInt(range.group(1));
        int to = range.group(2).isEmpty() ? content.length - 1 : Math.min(Integer.parseInt(range.group(2)), content.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        respond(exchange, 206, "application/octet-stream", Arrays.copyOfRange(content, from, to + 1));
    }

    private static void respond(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A PNG with one column of eight cells for each byte of the scene id, a cell black where its bit is set: 4 px a cell. */
    private static byte[] drawQrCode(String sceneId) throws IOException {
        byte[] bytes = sceneId.getBytes(StandardCharsets.UTF_8);
        BufferedImage image = new BufferedImage(4 * bytes.length, 4 * 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                boolean set = (bytes[x / 4] >> (y / 4) & 1) != 0;
                image.setRGB(x, y, set ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
