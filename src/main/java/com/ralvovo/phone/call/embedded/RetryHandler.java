/*
 * executionCount counts the attempts made so far, so counts 1 to 3 allow a resend and 4 stops.
 * That is four attempts in all, whatever the exception.
 */
package com.ralvovo.phone.call.embedded;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a failed request up to three times.
 */
class RetryHandler implements HttpRequestRetryHandler {
    private static final int maxRetries = 3;

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        return executionCount <= maxRetries;
    }
}
