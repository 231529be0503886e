/*
 * Runs HTTP GET requests on a fixed pool of five threads, reusing the client and shared context
 * the base class configures, and files each submitted Future under the Context that asked for it.
 */
package com.ralvovo.phone.call.embedded;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpClient extends GzipHttpClient {
    /**
     * Weak keys let a Context's list drop once that Context is otherwise unreachable; the Futures
     * inside are also held only through WeakReferences.
     */
    private final Map pendingFutures = new WeakHashMap();
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);

    public final void fetch(Context context, String text, RequestParams params, ResponseHandler responseHandler) {
        String url = appendQuery(text, params);
        HttpGet request = new HttpGet(url);
        DefaultHttpClient httpClient = super.getHttpClient();
        HttpContext httpContext = super.getHttpContext();
        Future future = this.executor.submit(new FetchTask(context, httpClient, httpContext, request,
                responseHandler));
        // A null context still runs the request but records nothing.
        if (context != null) {
            List futures = (List) this.pendingFutures.get(context);
            if (futures == null) {
                futures = new LinkedList();
                this.pendingFutures.put(context, futures);
            }
            futures.add(new WeakReference(future));
        }
    }
}
