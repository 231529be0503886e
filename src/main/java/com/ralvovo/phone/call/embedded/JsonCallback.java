/*
 * Callback interface that hands a single JSON object to its implementer.
 */
package com.ralvovo.phone.call.embedded;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject json);
}
