// Stand-in for ProgressManager (not served): an OkHttp interceptor that counts the bytes of each
// request body sent to a URL that has listeners, and reports them on the main thread.
package me.jessyan.progressmanager;

import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Map<String, List<ProgressListener>> listeners = new HashMap<>();

    public static ProgressManager getInstance() { return INSTANCE; }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(chain -> {
            Request request = chain.request();
            List<ProgressListener> watchers = listenersOf(request.url().toString());
            if (watchers.isEmpty() || request.body() == null) return chain.proceed(request);
            long id = System.currentTimeMillis();
            try {
                return chain.proceed(request.newBuilder().method(request.method(), counting(request.body(), watchers)).build());
            } catch (IOException e) {
                for (ProgressListener listener : watchers) MAIN.post(() -> listener.onError(id, e));
                throw e;
            }
        });
    }

    public void addRequestListener(String url, ProgressListener listener) {
        synchronized (listeners) {
            listeners.computeIfAbsent(url, k -> new ArrayList<>()).add(listener);
        }
    }

    private List<ProgressListener> listenersOf(String url) {
        synchronized (listeners) {
            List<ProgressListener> list = listeners.get(url);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private static RequestBody counting(RequestBody body, List<ProgressListener> watchers) {
        return new RequestBody() {
            @Override public MediaType contentType() { return body.contentType(); }

            @Override public long contentLength() throws IOException { return body.contentLength(); }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        ProgressInfo info = new ProgressInfo(written, total);
                        // Every write is reported to every listener at once, whereas
                        // ProgressManager itself spaces its progress reports by a refresh
                        // interval.
                        for (ProgressListener listener : watchers) MAIN.post(() -> listener.onProgress(info));
                    }
                });
                body.writeTo(counted);
                counted.flush();
            }
        };
    }
}
