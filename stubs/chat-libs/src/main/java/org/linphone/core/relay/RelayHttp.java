// Stand-in for the SIP transport of the linphone 3.x core (not served): instead of SIP over UDP/TCP, the stand-in
// core speaks plain HTTP to the chat server stand-in's SIP relay (form fields in, envelope {status, msg, payload,
// status_code} out).
package org.linphone.core.relay;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class RelayHttp {

    /** One answer of the relay. */
    static final class Answer {
        final int status;
        final int statusCode;
        final String msg;
        final JSONObject payload;

        Answer(int status, int statusCode, String msg, JSONObject payload) {
            this.status = status;
            this.statusCode = statusCode;
            this.msg = msg;
            this.payload = payload == null ? new JSONObject() : payload;
        }

        boolean ok() {
            return status == 0;
        }

        @Override
        public String toString() {
            return ok() ? "ok " + payload : "error " + statusCode + " " + msg;
        }
    }

    private static final int CONNECT_TIMEOUT_MS = 5_000;

    private RelayHttp() {
    }

    /** POSTs the fields (form encoded) to base + path and reads the envelope. */
    static Answer post(String base, String path, Map<String, String> fields, int readTimeoutMs) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            c.setConnectTimeout(CONNECT_TIMEOUT_MS);
            c.setReadTimeout(readTimeoutMs);
            c.setUseCaches(false);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            int http = c.getResponseCode();
            InputStream in = http >= 400 ? c.getErrorStream() : c.getInputStream();
            String text = in == null ? "" : read(in);
            return parse(http, text);
        } finally {
            c.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static Answer parse(int http, String text) throws IOException {
        try {
            JSONObject o = new JSONObject(text);
            int status = o.optInt("status", http == 200 ? 0 : 1);
            int code = o.optInt("status_code", http);
            JSONObject payload = o.optJSONObject("payload");
            return new Answer(status, code, o.optString("msg", ""), payload);
        } catch (JSONException e) {
            if (http != 200) {
                return new Answer(1, http, "HTTP " + http, null);
            }
            throw new IOException("not an answer of the SIP relay: " + text, e);
        }
    }
}
