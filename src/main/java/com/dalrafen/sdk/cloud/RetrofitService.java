/*
 * Declares the cloud HTTP API as Retrofit endpoints, each returning an RxJava Observable that
 * emits the raw response body as a String and leaves parsing to callers. Relative paths resolve
 * against the base URL chosen in RetrofitHelper, while endpoints written with a full address or
 * taking @Url choose their own host. GET methods send a map as the query string, @FormUrlEncoded
 * POST methods send a map as form fields, and device endpoints put the device id into the path.
 * Nothing is sent until the returned Observable is subscribed.
 */
package com.dalrafen.sdk.cloud;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface RetrofitService {

    @GET("1/token")
    Observable<String> getToken(@QueryMap Map<String, String> option);

    /**
     * Unlike most device endpoints, no device id goes into the path here, so any identifier has to
     * travel inside the form fields.
     */
    @FormUrlEncoded
    @POST("2/device")
    Observable<String> registerDevice(@FieldMap Map<String, String> option);

    /**
     * Shares its path with postDeviceActivateInfo below; only the HTTP method separates reading
     * from writing.
     */
    @GET("1/device/{device_id}/status/activate")
    Observable<String> getDeviceBindInfo(@Path("device_id") String device_id, @QueryMap Map<String, String> option);

    @FormUrlEncoded
    @POST("1/device/{device_id}/status/activate")
    Observable<String> postDeviceActivateInfo(@Path("device_id") String device_id, @FieldMap Map<String, String> option);

    @FormUrlEncoded
    @POST("1/device/{device_id}/status/online")
    Observable<String> postOnlineStatus(@Path("device_id") String device_id, @FieldMap Map<String, String> option);


    @FormUrlEncoded
    @POST("1/device/{device_id}")
    Observable<String> commitDeviceInfo(@Path("device_id") String device_id, @FieldMap Map<String, String> option);

    @GET("1/device/{device_id}")
    Observable<String> getDeviceInfo(@Path("device_id") String device_id, @QueryMap Map<String, String> option);

    /**
     * A full URL here bypasses the base URL from RetrofitHelper, so this call always goes to this
     * host.
     */
    @GET("https://mix.iotcloud.example/api/query/device_bg")
    Observable<String> getDeviceDsViewbg(@QueryMap Map<String, String> option);

    @FormUrlEncoded
    @POST("1/device/{device_id}/status/callback")
    Observable<String> postControlStatus(@Path("device_id") String device_id, @FieldMap Map<String, String> option);

    @FormUrlEncoded
    @POST("1/device/{device_id}/status/common_callback")
    Observable<String> postStoveStatus(@Path("device_id") String device_id, @FieldMap Map<String, String> option);

    @FormUrlEncoded
    @POST("1/device/{device_id}/master/reset")
    Observable<String> resetManager(@Path("device_id") String device_id, @FieldMap Map<String, String> option);



    /**
     * 用户事件统计
     */
    @FormUrlEncoded
    @POST("1/device/{device_id}/use/status")
    Observable<String> postUserEventStatistic(@Path("device_id") String device_id, @FieldMap Map<String, String> option);



    /**
     * 推送设备事件状态数据
     */
    @FormUrlEncoded
    @POST("1/device/{device_id}/status")
    Observable<String> postEventStatistic(@Path("device_id") String device_id, @FieldMap Map<String, String> option);


    @GET("1/device/version/query")
    Observable<String> getVersionDeviceCount(@QueryMap Map<String, String> option);


    //电台类
    @GET("1/component/radio/category")
    Observable<String> getRadioCategory(@QueryMap Map<String, String> option);

    @GET("1/component/radio/channel")
    Observable<String> getRadioChannel(@QueryMap Map<String, String> option);

    @GET("2/cookbook/search")
    Observable<String> searchRecipeSource(@QueryMap Map<String, String> option);

    //获取菜谱大分类
    @GET("2/cookbook/category/parents")
    Observable<String> searchRecipeLargeCategory(@QueryMap Map<String, String> option);

    //获取菜谱小分类
    @GET("2/cookbook/category/details")
    Observable<String> searchRecipeSmallCategory(@QueryMap Map<String, String> option);

    //查询菜谱详情
    @GET("2/cookbook/byid")
    Observable<String> queryRecipeDesById(@QueryMap Map<String, String> option);

    //查询某分类下的菜谱
    @GET("2/cookbook/bycategory")
    Observable<String> queryRecipeResourceByCategoryId(@QueryMap Map<String, String> option);

    //查询推荐菜谱资源
    @GET("2/cookbook/recommend")
    Observable<String> queryRecipeResourceByRecommend(@QueryMap Map<String, String> option);

    //报修
    @FormUrlEncoded
    @POST("1/device/{device_id}/status/fault_commit")
    Observable<String> postRepair(@Path("device_id") String device_id, @FieldMap Map<String, String> option);

    //故障上传
    @FormUrlEncoded
    @POST("1/device/{device_id}/status/fault_callback")
    Observable<String> postError(@Path("device_id") String device_id, @FieldMap Map<String, String> option);

    //提交意见反馈
    @FormUrlEncoded
    @POST("1/component/feedback")
    Observable<String> postSuggestion(@FieldMap Map<String, String> option);


    @GET("1/component/weather")
    Observable<String> getWeather(@QueryMap Map<String, String> map);

    @GET("2/component/weather")
    Observable<String> getV2Weather(@QueryMap Map<String, String> map);

    @GET("1/component/v3weather")
    Observable<String> getV3Weather(@QueryMap Map<String, String> map);

    /**
     * These WeChat endpoints also use absolute URLs, with factory_id substituted into the path
     * instead of a device id.
     */
    @GET("https://wechat.iotcloud.example/partner/{factory_id}/access_token")
    Observable<String> getWeChatToken(@Path("factory_id") String factory_id, @QueryMap Map<String, String> option);

    @GET("https://wechat.iotcloud.example/partner/{factory_id}/qrcode/id_scene")
    Observable<String> getWeChatQrCodeUrl(@Path("factory_id") String factory_id, @QueryMap Map<String, String> option);

    /**
     * Not form-encoded: the String body goes through the scalars converter and is sent verbatim as
     * text/plain, so the caller must format it completely.
     */
    @POST("https://wechat.iotcloud.example/partner/{factory_id}/wechat/send")
    Observable<String> sendWeChatMessage(@Path("factory_id") String factory_id, @Body String body);


    @FormUrlEncoded
    @POST("1/device/{device_id}/progress")
    Observable<String> commitDownProgress(@Path("device_id") String device_id, @FieldMap Map<String, String> option);

    //检查更新
    @GET
    Observable<String> getCheckUpdateResult(@Url String url);


    @GET("1/resource/search")
    Observable<String> getVideoResource(@QueryMap Map<String, String> option);

    /**
     * 获取手机验证码
     */
    @GET("1/telephone/code")
    Observable<String> getPhoneCheckCode(@QueryMap Map<String, String> option);

    /**
     * 发送认证码
     */
    @FormUrlEncoded
    @POST("1/telephone/code")
    Observable<String> postPhoneCheckCode(@FieldMap Map<String, String> option);

    /**
     * Generic form POST for endpoints that have no dedicated method; the url is resolved the same
     * way as in getCheckUpdateResult.
     */
    @FormUrlEncoded
    @POST
    Observable<String> post(@Url String url, @FieldMap Map<String, String> option);

    /**
     * Generic GET counterpart of post, with the map added as the query string.
     */
    @GET
    Observable<String> get(@Url String url,@QueryMap Map<String, String> option);









}
