/*
 * Generic callback that receives either a result of type T or a failure.
 */
package com.dalrafen.sdk.cloud;

public interface ApiCallBack<T> {
    public void onResult(T data);

    public void onError(Throwable throwable);
}
