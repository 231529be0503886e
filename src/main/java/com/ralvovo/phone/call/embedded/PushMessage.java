package com.ralvovo.phone.call.embedded;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push payload. The members of its "extra" object become extras, each value as a string.
 */
public class PushMessage {
    public Map<String, String> extras;

    public PushMessage(JSONObject json) throws JSONException {
        JSONObject extra = json.optJSONObject("extra");
        if (extra != null) {
            extras = new HashMap<String, String>();
            for (Iterator<String> keys = extra.keys(); keys.hasNext();) {
                String key = keys.next();
                extras.put(key, extra.getString(key));
            }
        }
    }
}
