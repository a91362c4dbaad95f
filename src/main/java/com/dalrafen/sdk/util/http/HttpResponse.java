/*
 * Holds an HTTP status code and the response body as text, both fixed at construction.
 */
package com.dalrafen.sdk.util.http;

/**
 * Http请求结果：状态码和返回内容
 */
public class HttpResponse {
    private int httpCode;
    private String body;

    public HttpResponse(int httpCode, String body) {
        this.httpCode = httpCode;
        this.body = body;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getBodyToString() {
        return body;
    }
}
