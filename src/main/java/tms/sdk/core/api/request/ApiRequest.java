/*
 * Subclasses build a JSON body and call post with an endpoint path. post does the HTTP exchange on
 * a new thread and reports back through the callback on the main thread. Each call opens its own
 * connection, so calls may run at the same time.
 */
package tms.sdk.core.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import tms.sdk.core.api.callback.RegisterCallback;
import tms.sdk.core.common.util.PrefWriter;
import tms.sdk.core.common.util.TmsLogBridge;

/**
 * Posts JSON to the push server, whose address is the SDK setting "push_server_url", off the main
 * thread, and hands the server's "code" and answer to the callback on the main thread. A failure
 * gives code "-1" and an answer holding the error.
 */
abstract class ApiRequest {
    public static final String SERVER_URL_KEY = "push_server_url";
    static final String FAILURE_CODE = "-1";

    protected final Context context;

    ApiRequest(Context context) {
        // Keeping only the application context means a request never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    void post(final String path, final String json, final RegisterCallback callback) {
        // The address is read when post is called. If push_server_url is unset, the URL begins
        // with "null", URL parsing throws, and the callback gets "-1".
        final String server = PrefWriter.prefs(context).getString(SERVER_URL_KEY, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code;
                JSONObject answer;
                try {
                    answer = new JSONObject(send(server + path, json));
                    // An answer without a "code" field is also treated as a failure, "-1".
                    code = answer.optString("code", FAILURE_CODE);
                } catch (Exception e) {
                    TmsLogBridge.debug("request " + path + " failed: " + e);
                    code = FAILURE_CODE;
                    answer = new JSONObject();
                    try {
                        // Example: a timeout gives code "-1" and an error field holding the
                        // exception's text.
                        answer.put("code", code).put("error", String.valueOf(e));
                    } catch (Exception ignored) {
                    }
                }
                final String resultCode = code;
                final JSONObject data = answer;
                // With a null callback the request still runs, but nobody is told the result.
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(resultCode, data);
                        }
                    });
                }
            }
        }).start();
    }

    private static String send(String url, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        // Connecting and reading each time out after 10 s, and a timeout fails the request.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 becomes an exception, so the caller sees "-1" even when the
        // body holds a code.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads to the end of the stream before decoding the whole body as UTF-8, so multibyte
            // characters split across reads stay intact.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
