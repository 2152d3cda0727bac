// Part of the a.* stand-in (obfuscated Retrofit 2 copy): the raw HTTP answer that a.l.a() returns.
package a;

import java.io.IOException;

public class RawResponse {
    private final retrofit2.Response<?> response;

    RawResponse(retrofit2.Response<?> response) {
        this.response = response;
    }

    /** The HTTP status message, e.g. "Request Entity Too Large" for 413; for an empty message the error body's text. */
    public String d() {
        String message = response.message();
        if ((message == null || message.isEmpty()) && response.errorBody() != null) {
            try {
                message = response.errorBody().string();
            } catch (IOException e) {
                message = "";
            }
        }
        return message;
    }

    public int code() {
        return response.code();
    }

    public okhttp3.Response raw() {
        return response.raw();
    }
}
