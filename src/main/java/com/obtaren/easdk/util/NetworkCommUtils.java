package com.obtaren.easdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * JSON POST requests over HttpURLConnection. Each request runs on a background thread and its
 * listener is called on that thread, so callers on the main thread are not blocked.
 */
public class NetworkCommUtils {
    private static final String TAG = "NetworkCommUtils";

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    /**
     * getRetryDelay gives this shifted left by the retry number: 2 s, 4 s, 8 s, ...
     */
    private static final int RETRY_BASE_DELAY = 1000;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "EA_NETWORK");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface httpRequestListener {
        void onFailure(int code, String message);

        void onSuccess(String body);
    }

    /**
     * Posts jsonString to url. An HTTP 2xx answer gives onSuccess with the body; any other status
     * gives onFailure with that status, and a failure to connect or read gives onFailure(-1, ...).
     */
    public static void httpPostRequest(final String url, final String jsonString, final httpRequestListener listener) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                int code;
                String body;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                    byte[] data = (jsonString == null ? "" : jsonString).getBytes(StandardCharsets.UTF_8);
                    connection.setFixedLengthStreamingMode(data.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(data);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    code = connection.getResponseCode();
                    InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    body = readAll(in);
                } catch (Throwable e) {
                    LogUtils.e(TAG, "httpPostRequest " + url, e);
                    if (listener != null) {
                        listener.onFailure(-1, e.toString());
                    }
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (listener == null) {
                    return;
                }
                if (code >= 200 && code < 300) {
                    listener.onSuccess(body);
                } else {
                    listener.onFailure(code, body.isEmpty() ? "HTTP " + code : body);
                }
            }
        });
    }

    /**
     * Upper bound, in milliseconds, of the random delay before retry number tryCount (1, 2, 3 give
     * 2 s, 4 s, 8 s). Values are kept between 1 and 10 so the shift cannot overflow.
     */
    public static int getRetryDelay(int tryCount) {
        if (tryCount < 1) {
            tryCount = 1;
        }
        if (tryCount > 10) {
            tryCount = 10;
        }
        return RETRY_BASE_DELAY << tryCount;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
