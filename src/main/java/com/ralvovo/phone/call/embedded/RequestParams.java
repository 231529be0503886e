/*
 * Collects GET query parameters in a LinkedHashMap, so toQueryString emits them in the order they
 * were first put. Putting an existing key again replaces its value but keeps its original
 * position.
 */
package com.ralvovo.phone.call.embedded;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Query parameters for a GET, kept in the order they are put.
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String toQueryString() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // Values are form-encoded as UTF-8. For example, q="a b" and n="1" give "q=a+b&n=1".
        return URLEncodedUtils.format(pairs, "UTF-8");
    }
}
