/*
 * Builds one shared Apache HttpClient with connection-pool limits, 10-second timeouts, HTTP/1.1, a
 * fixed user agent and http/https schemes. Two interceptors then make every request ask for gzip
 * and carry the extra headers, and unwrap every gzip-encoded response so readers see plain bytes.
 * Subclasses reach the configured client and its context through the two getters and use
 * appendQuery to build GET URLs; a RetryHandler decides whether failed requests are retried.
 */
package com.ralvovo.phone.call.embedded;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

class GzipHttpClient {
    /**
     * Read only in the constructor, so each client takes the values current when it is built.
     */
    private static int maxConnectionsPerRoute = 10;
    private static int timeoutMillis = 10000;
    /**
     * Name-to-value pairs that the request interceptor adds to each outgoing request.
     */
    private final Map extraHeaders;
    private final DefaultHttpClient httpClient;
    private final HttpContext httpContext;

    public GzipHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        // This timeout bounds the wait for a pooled connection; the two HttpConnectionParams
        // timeouts below bound socket reads and connecting.
        ConnManagerParams.setTimeout(params, timeoutMillis);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(maxConnectionsPerRoute));
        // The total cap of 10 equals the per-route cap, so a single host can take the whole pool.
        ConnManagerParams.setMaxTotalConnections(params, 10);
        HttpConnectionParams.setSoTimeout(params, timeoutMillis);
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // The %s renders the double 2.0 as "2.0", so the agent string ends in "-2.0".
        HttpProtocolParams.setUserAgent(params, String.format("Agoo-sdk-%s", 2.0D));
        this.extraHeaders = new HashMap();

        // The synchronized context is shared by requests that run on several pool threads at once.
        this.httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe connection manager lets this one client serve concurrent requests.
        this.httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);

        this.httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            public final void process(HttpRequest request, HttpContext context) {
                // Added only when absent, so an Accept-Encoding set by the caller wins.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
                @SuppressWarnings("unchecked")
                Set<String> set = GzipHttpClient.this.extraHeaders.keySet();
                String name;
                // The loop's update clause adds each header after the body has read its name.
                for (Iterator iterator = set.iterator(); iterator.hasNext(); request.addHeader(name,
                        (String) GzipHttpClient.this.extraHeaders.get(name)))
                    name = (String) iterator.next();
            }
        });
        this.httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
            public final void process(HttpResponse response, HttpContext context) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    Header contentEncoding = entity.getContentEncoding();
                    if (contentEncoding != null) {
                        // Checks the Content-Encoding elements in order; the first named gzip, in
                        // any letter case, wraps the entity and ends the scan, and with no match
                        // the response is left untouched.
                        HeaderElement[] elements = contentEncoding.getElements();
                        int i = elements.length;
                        for (int j = 0; ; j++) {
                            if (j >= i)
                                return;
                            HeaderElement element = elements[j];
                            if (element.getName().equalsIgnoreCase("gzip")) {
                                response.setEntity(new GzipHttpClient.GzipEntity(response.getEntity()));
                                return;
                            }
                        }
                    }
                }
            }
        });
        this.httpClient.setHttpRequestRetryHandler(new RetryHandler());
    }

    protected static String appendQuery(String url, RequestParams params) {
        String result = url;
        if (params != null) {
            StringBuilder resultBuilder = new StringBuilder();
            resultBuilder.append(url).append("?");
            resultBuilder.append(params.toQueryString());
            result = resultBuilder.toString();
        }
        return result;
    }

    public DefaultHttpClient getHttpClient() {
        return this.httpClient;
    }

    public HttpContext getHttpContext() {
        return this.httpContext;
    }

    private static final class GzipEntity extends HttpEntityWrapper {
        public GzipEntity(HttpEntity entity) {
            super(entity);
        }

        @Override
        public final InputStream getContent() {
            try {
                // Each call opens a fresh decompressing stream over the wrapped content; a thrown
                // IOException leaves through sneakyRethrow unchecked, so the return after it is
                // never reached.
                return new GZIPInputStream(this.wrappedEntity.getContent());
            } catch (Throwable error) {
                sneakyRethrow(error);
            }
            return null;
        }

        public final long getContentLength() {
            // The decompressed size isn't known in advance, so -1 reports it as unknown instead of
            // passing on the compressed length.
            return -1L;
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable error) throws T {
            throw (T) error;
        }
    }
}
