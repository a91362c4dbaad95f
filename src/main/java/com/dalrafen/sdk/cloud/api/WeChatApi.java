/*
 * Builds URLs and parameters for partner messaging calls and hands them to HttpUtils; most run
 * asynchronously with results in the callback, while the media download returns a stream directly.
 * Factory ids have their hyphens removed before they go into partner paths, so a null factory id
 * throws before any request is made. The QR code call chains a second fetch that turns the
 * returned URL into a Bitmap for a QrResult listener.
 */
package com.dalrafen.sdk.cloud.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrafen.sdk.util.http.HttpResponse;
import com.dalrafen.sdk.util.http.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatApi {
    public static void getWeChatToken(String factory_id, String access_token, HttpUtils.CallBack mCallBack) {
        // Hyphens are stripped, so "ab-12-cd" becomes "ab12cd" in the path; each partner URL in
        // this class applies the same rule.
        String url = String.format("https://wechat.acmecloud.example/partner/%s/access_token",
                factory_id.replace("-", ""));
        Map<String, String> params = new HashMap<>();
        params.put("token", access_token);
        HttpUtils.doGetAsync(url, params, mCallBack);
    }

    public static void sendWeChatMessage(String factory_id, String msgtype, String openid, String content, HttpUtils.CallBack mCallBack) {
        JSONObject jsonParam = new JSONObject();
        // A JSONException is only printed, and the message is still posted with whatever fields
        // were set before it.
        try {
            jsonParam.put("type", msgtype);
            jsonParam.put("openid", openid);
            jsonParam.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = String.format("https://wechat.acmecloud.example/partner/%s/wechat/send",
                factory_id.replace("-", ""));
        // The body here is JSON text rather than a form map, sent through the String overload of
        // doPostAsync.
        HttpUtils.doPostAsync(url, jsonParam.toString(), mCallBack);
    }

    /**
     * 同步下载微信media的图片
     */
    public static InputStream getWeChatMediaFileSync(String media_id, String accessToken) throws IOException {
        String url = String.format("https://api.weixin.qq.com/cgi-bin/media/get?media_id=%s&access_token=%s", media_id, accessToken);
        return HttpUtils.doGetForInputStream(url);
    }

    public static void getWeChatQrCodeUrl(String factory_id, String device_id, String access_token, final QrResult listener) {
        Map<String, String> params = new HashMap<>();
        params.put("scene_id", device_id);
        params.put("token", access_token);
        String url = String.format("https://wechat.acmecloud.example/partner/%s/qrcode/id_scene", factory_id.replace("-", ""));

        HttpUtils.doGetAsync(url, params, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(HttpResponse result) {
                try {
                    // The response body is taken as an image URL and fetched with a plain
                    // HttpURLConnection; decodeStream returns null when the bytes are not a
                    // decodable image, so the listener can receive a null Bitmap.
                    URL imgUrl = new URL(result.getBodyToString());
                    HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                    InputStream in = conn.getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    if (listener != null) {
                        listener.onBitmapGet(bmp);
                    }

                } catch (IOException e) {
                    // Any IOException, including a malformed URL in the body, goes to the same
                    // onError path as a failed first request.
                    onError(e);
                }
            }

            @Override
            public void onError(Exception exception) {
                if (listener != null) {
                    listener.onError(exception);
                }
            }
        });
    }

    /**
     * 重置master
     */
    public static void resetMaster(String deviceid, String accessToken, HttpUtils.CallBack mCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        String url = String.format("https://api.acmecloud.example/1/device/%s/master/reset", deviceid);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    public interface QrResult {
        void onBitmapGet(Bitmap bmp);

        void onError(Exception e);
    }
}
