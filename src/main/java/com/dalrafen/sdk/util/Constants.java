/*
 * String constants for the SDK: a log tag, a broadcast action name, and REST endpoint addresses.
 * Most endpoints are built by joining a base host, an optional version segment and a path. Entries
 * containing %s are format templates, with the placeholder in the device or partner segment of the
 * path. Some paths use the "/1" API_VERSION constant, some hard-code "/2", and a few have no
 * version segment at all. All values are compile-time constants. CHECK_NET_AVAILABLE is the probe
 * NetWorkUtils calls, and it expects an HTTP 204 reply.
 */
package com.dalrafen.sdk.util;

/**
 * URL地址
 */
public class Constants {
    /**
     * This tag differs from the "IQSdk" tag used by LogUtils, so messages logged through the two
     * appear under different tags.
     */
    public static final String TAG = "SDK-Core";

    /**
     * 消息广播的action
     */
    public final static String BROADCAST_ACTION = "dalrafen.sdk.mqtt.message";

    /**
     * 服务器地址
     */
    public static final String BASE_API = "https://api.cookware.example";


    /**
     * 版本
     */
    public static final String API_VERSION ="/1";

    /**
     * 获取token接口
     */
    public static final String API_TOKEN = BASE_API + API_VERSION + "/token";
    /**
     * 搜索视频接口
     */
    public static final String API_VIDEO = BASE_API + API_VERSION + "/resource/search";
    /**
     * 食谱搜索url
     */
    public static final String API_RECIPE_SEARCH = BASE_API + "/2/cookbook/search";
    /**
     * 食谱大类
     */
    public static final String API_RECIPE_LARGE_CATEGORY = BASE_API + "/2/cookbook/category/parents";

    /**
     * 食谱小类
     */
    public static final String API_RECIPE_SMALL_CATEGORY = BASE_API + "/2/cookbook/category/details";
    /**
     * 根据id查询食谱
     */
    public static final String API_RECIPE_BYID = BASE_API + "/2/cookbook/byid";
    /**
     * 根据类别查询食谱
     */
    public static final String API_RECIPE_BYCATEGORY = BASE_API + "/2/cookbook/bycategory";
    /**
     * 推荐食谱
     */
    public static final String API_RECIPE_RECOMMEND = BASE_API + "/2/cookbook/recommend";

    /**
     * 设备接口
     */
    public static final String API_DEVICE = BASE_API + "/2/device";

    /**
     * 设备信息
     */
    public static final String API_DEVICE_INFO = BASE_API + API_VERSION + "/device/%s";

    /**
     * 上传安卓app状态
     */
    public static final String API_DEVICE_STATUS = BASE_API + API_VERSION + "/device/%s/status";
    /**
     * 绑定设备
     */
    public static final String API_DEVICE_BIND = BASE_API + API_VERSION + "/device/%s/activate";

    /**
     * 设备状态在线
     */
    public static final String API_DEVICE_STATUS_ONLINE = BASE_API + API_VERSION + "/device/%s/status/online";
    /**
     * 设备状态故障
     */
    public static final String API_DEVICE_STATUS_FAULT = BASE_API + API_VERSION + "/device/%s/status/fault_callback";
    /**
     * 设备维修
     */
    public static final String API_DEVICE_STATUS_REPAIR = BASE_API + API_VERSION + "/device/%s/status/fault_commit";

    /**
     * 获取一些需要的设备状态，比如恢复出厂设置等
     */
    public static final String API_DEVICE_STATUS_CALLBACK = BASE_API + API_VERSION + "/device/%s/status/callback";
    /**
     * 恢复出厂设置
     */
    public static final String API_DEVICE_MASTER_RESET = BASE_API + API_VERSION + "/device/%s/master/reset";

    /**
     * 电台接口路径
     */
    public static final String API_COMPONENT_RADIO = "/component/radio";

    /**
     * Category and channel share the API_COMPONENT_RADIO segment after the version, so changing
     * that segment moves both endpoints.
     */
    public static final String API_RADIO_CATEGORY = BASE_API + API_VERSION + API_COMPONENT_RADIO + "/category";
    public static final String API_RADIO_CHANNEL = BASE_API +API_VERSION+ API_COMPONENT_RADIO + "/channel";

    /**
     * 天气
     */
    public static final String API_COMPONENT_WEATHER = BASE_API + "/2/component/weather";

    /**
     * 天气3.0
     */
    public static final String API_COMPONENT_WEATHER_V3 = BASE_API + API_VERSION + "/component/v3weather";

    /**
     * Feedback sits under the versioned component path, while the plain weather endpoint above
     * hard-codes "/2".
     */
    public static final String API_FEEDBACK = BASE_API + API_VERSION + "/component/feedback";

    /**
     * The WeChat partner endpoints below are built on this separate host, not on BASE_API. Each
     * one takes the partner segment through %s. The media-file template after them takes the media
     * id first and the access token second.
     */
    public static final String BASE_API_WECHAT = "https://wechat.cookware.example";

    /**
     * 普通二维码
     */
    public static final String API_WECHAT_QRCODE_URL = BASE_API_WECHAT + "/partner/%s/qrcode/id_scene";


    /**
     * 获取access_token
     */
    public static final String API_WECHAT_TOKEN = BASE_API_WECHAT + "/partner/%s/access_token";

    /**
     * 微信发送文本消息
     */
    public static final String API_WECHAT_SEND_MESSAGE = BASE_API_WECHAT + "/partner/%s/wechat/send";

    /**
     * 获取微信语音或图片
     */
    public static final String API_WECHAT_GET_MEDIA_FILE = "https://api.weixin.qq.com/cgi-bin/media/get?media_id=%s&access_token=%s";

    /**
     * This online path has no version segment and no device placeholder, unlike
     * API_DEVICE_STATUS_ONLINE.
     */
    public static final String API_ISONLINE = BASE_API + "/device/status/online";

    /**
     * 广告统计
     */
    public static final String API_AD_STATISTIC = BASE_API +API_VERSION+"/ad/count";

    /**
     * Ends in a slash so callers can append a device id and a sub-path. PostApkDownLoadUtils
     * builds "<this>" + deviceId + "/progress" from it.
     */
    public static final String POST_DEVICE_INFO = BASE_API + API_VERSION + "/device/";

    /**
     * 检测网络是否通
     */
    public static final String CHECK_NET_AVAILABLE = BASE_API + API_VERSION + "/generate_204";

    /**
     * 获取设备背景
     */
    public static final String API_GET_DSVIEWBG = "https://mix.cookware.example/api/query/device_bg";
}
