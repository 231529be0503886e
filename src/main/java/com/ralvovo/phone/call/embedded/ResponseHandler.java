package com.ralvovo.phone.call.embedded;

/**
 * The caller's receiver for the result of an AsyncHttpClient fetch, called on the pool thread.
 */
public interface ResponseHandler {
    void onSuccess(int statusCode, String content);

    void onFailure(Throwable error);
}
