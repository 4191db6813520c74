/*
 * Runs a GET on a new background thread and delivers the outcome on the given activity's UI thread
 * through HttpCallbackListener. Status 200 delivers the body, any other status delivers the status
 * code as text, and an IOException goes to onError instead. Each call starts its own thread. A
 * JSONException thrown by the listener is logged together with the URL and goes no further.
 */
package cn.sh;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManage {

    public interface HttpCallbackListener {
        void onFinish(String response) throws JSONException;

        void onError(Exception e);
    }

    /**
     * GET 请求，在子线程中执行，结果回到 UI 线程：200 时为内容，否则为状态码
     */
    public static void sendRequest(final String url, final Activity activity, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder response = new StringBuilder();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // getResponseCode sends the request itself, so no separate connect() call is
                    // needed before it.
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line;
                        // readLine drops line breaks, so the lines are joined with no separator: a
                        // body of "a\nb" arrives as "ab".
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                    } else {
                        // A non-200 answer reaches onFinish, not onError, as the bare code: a 404
                        // arrives as the text "404".
                        response.append(code);
                    }
                    connection.disconnect();
                } catch (final IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                    // Returning here means that after an IOException the listener gets onError
                    // only, never onFinish as well.
                    return;
                }
                // response is complete before this post, so the UI thread reads it only after the
                // worker has stopped writing.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onFinish(response.toString());
                        } catch (JSONException e) {
                            Log.i("HttpManage", url + " " + e);
                        }
                    }
                });
            }
        }).start();
    }
}
