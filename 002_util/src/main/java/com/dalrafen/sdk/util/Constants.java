/*
 * Holds the SDK's endpoint URLs and the MQTT broadcast action string as compile-time constants.
 * Most URLs are built by joining the main API base with a version segment and a path. Entries
 * containing %s are templates that must be filled with String.format before use.
 */
package com.dalrafen.sdk.util;

public class Constants {
	/**
	 * Broadcast action string used to tag MQTT message intents; senders and receivers must use
	 * this same value to match.
	 */
	public static final String BROADCAST_ACTION = "dalrafen.sdk.mqtt.message";

	public static final String BASE_API = "https://api.cloud-sdk.example";
	public static final String API_VERSION = "/1";

	/**
	 * Built from BASE_API plus API_VERSION, so it resolves to the base followed by /1/token.
	 */
	public static final String API_TOKEN =BASE_API + API_VERSION + "/token";
	public static final String API_VIDEO = BASE_API + API_VERSION + "/resource/search";
	/**
	 * The cookbook endpoints write the /2 segment directly instead of using API_VERSION, so
	 * changing API_VERSION leaves them untouched.
	 */
	public static final String API_RECIPE_SEARCH = BASE_API + "/2/cookbook/search";
	public static final String API_RECIPE_LARGE_CATEGORY = BASE_API + "/2/cookbook/category/parents";
	public static final String API_RECIPE_SMALL_CATEGORY = BASE_API + "/2/cookbook/category/details";
	public static final String API_RECIPE_BYID = BASE_API + "/2/cookbook/byid";
	public static final String API_RECIPE_BYCATEGORY = BASE_API + "/2/cookbook/bycategory";
	public static final String API_RECIPE_RECOMMEND = BASE_API + "/2/cookbook/recommend";
	public static final String API_DEVICE = BASE_API + "/2/device";
	/**
	 * The %s placeholder takes the device id, e.g. String.format(API_DEVICE_INFO, id) yields
	 * .../1/device/{id}.
	 */
	public static final String API_DEVICE_INFO = BASE_API + API_VERSION + "/device/%s";
	public static final String API_DEVICE_STATUS = BASE_API + API_VERSION + "/device/%s/status";
	public static final String API_DEVICE_BIND = BASE_API + API_VERSION + "/device/%s/activate";
	public static final String API_DEVICE_STATUS_ONLINE = BASE_API + API_VERSION + "/device/%s/status/online";
	public static final String API_DEVICE_STATUS_FAULT = BASE_API + API_VERSION + "/device/%s/status/fault_callback";
	public static final String API_DEVICE_STATUS_REPAIR = BASE_API + API_VERSION + "/device/%s/status/fault_commit";
	public static final String API_DEVICE_STATUS_CALLBACK = BASE_API + API_VERSION + "/device/%s/status/callback";
	public static final String API_DEVICE_MASTER_RESET = BASE_API + API_VERSION + "/device/%s/master/reset";

	/**
	 * This is a relative path fragment, not a full URL; it only becomes usable when joined with
	 * BASE_API and API_VERSION as below.
	 */
	public static final String API_COMPONENT_RADIO = "/component/radio";
	public static final String API_RADIO_CATEGORY = BASE_API + API_VERSION + API_COMPONENT_RADIO + "/category";
	public static final String API_RADIO_CHANNEL = BASE_API + API_VERSION + API_COMPONENT_RADIO + "/channel";
	public static final String API_COMPONENT_WEATHER = BASE_API + "/2/component/weather";
	public static final String API_COMPONENT_WEATHER_V3 = BASE_API + API_VERSION + "/component/v3weather";
	public static final String API_FEEDBACK = BASE_API + API_VERSION + "/component/feedback";

	/**
	 * Second host; the partner templates below each take one %s argument through String.format.
	 */
	public static final String BASE_API_WECHAT = "https://wechat.cloud-sdk.example";

	public static final String API_WECHAT_QRCODE_URL = BASE_API_WECHAT + "/partner/%s/qrcode/id_scene";
	public static final String API_WECHAT_TOKEN = BASE_API_WECHAT + "/partner/%s/access_token";
	public static final String API_WECHAT_SEND_MESSAGE = BASE_API_WECHAT + "/partner/%s/wechat/send";
	/**
	 * A public WeChat endpoint with two placeholders filled in order: first the media id, then the
	 * access token.
	 */
	public static final String API_WECHAT_GET_MEDIA_FILE = "https://api.weixin.qq.com/cgi-bin/media/get?media_id=%s&access_token=%s";
	/**
	 * Has no version segment, unlike API_DEVICE_STATUS_ONLINE, which is built under /1/device/%s.
	 */
	public static final String API_ISONLINE = BASE_API + "/device/status/online";
	public static final String API_AD_STATISTIC = BASE_API + "/1/ad/count";
	/**
	 * Ends with a slash, so appending a device id directly forms the next path segment.
	 */
	public static final String POST_DEVICE_INFO = BASE_API + "/1/device/";

    //网络是否可用检测地址
	public static final String CHECK_NET_AVAILABLE = BASE_API + "/1/generate_204";
}
