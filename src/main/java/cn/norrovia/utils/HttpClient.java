/*
 * Runs each GET on a new thread, parses the whole response body as JSON and passes either the
 * value or the exception text to the callback.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonValue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程发出的HTTP GET请求
 */
public class HttpClient {

    public static class Request {
        final String url;

        public Request(String url) {
            this.url = url;
        }
    }

    public interface Callback {
        void onError(String err);

        /**
         * 结果为Json时回调onResult,连接失败、HTTP错误或结果不是Json时回调onError
         */
        interface JsonCallback extends Callback {
            void onResult(JsonValue result);
        }
    }

    /**
     * Both callbacks run on the worker thread, not on the main thread, so code in a callback that
     * touches views has to post its work to the main thread itself.
     */
    public static void send(final Request request, final Callback.JsonCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonValue result;
                try {
                    result = get(request.url);
                } catch (Exception e) {
                    // Any failure arrives here as e.toString(), and onResult is then skipped. This
                    // covers a failed connection, an HTTP error status (getInputStream throws for
                    // one) and a body that is not JSON.
                    callback.onError(e.toString());
                    return;
                }
                // This call is outside the try, so an exception thrown by onResult is not turned
                // into onError.
                callback.onResult(result);
            }
        }).start();
    }

    private static JsonValue get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return JsonValue.readFrom(reader);
        } finally {
            // disconnect runs after the reader has closed, whether parsing succeeded or not.
            connection.disconnect();
        }
    }
}
