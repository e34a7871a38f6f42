// Stand-in for the CC live SDK's base library (a vendor service, not to be had): posts form
// parameters on a worker thread, then hands the body to parseResponse and the result to deliverResult.
package com.bokecc.common.http;

import com.bokecc.common.http.callback.ResponseCallback;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public abstract class BaseHttpRequest {
    protected ResponseCallback responseCallback;

    protected abstract void deliverResult(Object data);

    protected abstract Map<String, String> getHeaders();

    protected abstract Object parseResponse(String data) throws Exception;

    protected void sendRequest(String url, Map<String, Object> params, ResponseCallback callback) {
        responseCallback = callback;
        new Thread(() -> {
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                Map<String, String> headers = getHeaders();
                if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
                try (OutputStream out = connection.getOutputStream()) { out.write(form.toString().getBytes("UTF-8")); }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) { in.transferTo(body); }
                deliverResult(parseResponse(body.toString("UTF-8")));
            } catch (Exception e) {
                if (responseCallback != null) responseCallback.onFailure(-1, String.valueOf(e.getMessage()));
            }
        }).start();
    }
}
