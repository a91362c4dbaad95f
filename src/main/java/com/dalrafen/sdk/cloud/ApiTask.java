/*
 * Fetches an update-check answer through the shared Retrofit service and hands the text or the
 * failure to an ApiCallBack.
 */
package com.dalrafen.sdk.cloud;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 云端请求任务，在io线程请求并回调
 */
public class ApiTask {

    public static void getCheckUpdateResult(String url, final ApiCallBack<String> callBack) {
        // subscribeOn puts the request on an RxJava io thread and nothing moves it back, so both
        // callbacks run on that thread; the error action routes failures to onError instead of
        // RxJava's default error handling.
        RetrofitHelper.getInstance(null).getRetrofitService().getCheckUpdateResult(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String result) {
                        callBack.onResult(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callBack.onError(throwable);
                    }
                });
    }
}
