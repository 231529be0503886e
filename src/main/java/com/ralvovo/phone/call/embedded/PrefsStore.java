package com.ralvovo.phone.call.embedded;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Syncs the online parameters in the background: the config hosts are tried in order and the
 * first one answering with a JSON object wins. Its members are stored as strings for
 * AppPrefs.getString2, then the object goes to the registered listener.
 */
final class PrefsStore {
    private JsonCallback listener;

    public void initialize(Context context) {
        PrefsHelper.initialize(context.getApplicationContext());
    }

    public void registerListener(JsonCallback callback) {
        listener = callback;
    }

    public void release(Context context) {
        listener = null;
    }

    public void sync(final Context context) {
        final Context appContext = context.getApplicationContext();
        BackgroundExecutors.executeOnPrimary(new SafeTask() {
            @Override
            public void doWork() {
                JSONObject params = null;
                for (int i = 0; i < ServerUrls.configUrls.length && params == null; i++) {
                    params = fetch(ServerUrls.configUrls[i]);
                }
                if (params == null) {
                    return;
                }
                PrefsHelper.initialize(appContext);
                SharedPreferences.Editor editor = PrefsHelper.getPrefs().edit();
                for (Iterator<String> keys = params.keys(); keys.hasNext();) {
                    String key = keys.next();
                    editor.putString(key, params.optString(key));
                }
                editor.commit();
                JsonCallback callback = listener;
                if (callback != null) {
                    callback.onResult(params);
                }
            }
        });
    }

    /**
     * Returns null when the host can't be reached, answers other than 200 or sends no JSON object.
     */
    private static JSONObject fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
