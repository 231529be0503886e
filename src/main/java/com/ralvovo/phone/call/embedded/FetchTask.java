package com.ralvovo.phone.call.embedded;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Runs one GET on the pool and hands its status and body, or the error, to the caller's handler.
 */
class FetchTask implements Runnable {
    private final DefaultHttpClient httpClient;
    private final HttpContext httpContext;
    private final HttpGet request;
    private final ResponseHandler responseHandler;

    public FetchTask(Context context, DefaultHttpClient httpClient, HttpContext httpContext, HttpGet request,
            ResponseHandler responseHandler) {
        this.httpClient = httpClient;
        this.httpContext = httpContext;
        this.request = request;
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        int statusCode;
        String content;
        try {
            HttpResponse response = httpClient.execute(request, httpContext);
            statusCode = response.getStatusLine().getStatusCode();
            content = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Throwable error) {
            if (responseHandler != null) {
                responseHandler.onFailure(error);
            }
            return;
        }
        // Outside the try, so a throw from the caller's onSuccess is not reported as a failed fetch.
        if (responseHandler != null) {
            responseHandler.onSuccess(statusCode, content);
        }
    }
}
