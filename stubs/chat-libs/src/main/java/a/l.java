// Stand-in for a.l, the chat code's obfuscated copy of Retrofit 2's Response (no library serves it):
// wraps a retrofit2.Response. e() is the body (as the callers read it), a() the raw HTTP answer.
package a;

public class l<T> {
    private final retrofit2.Response<T> response;

    public l(retrofit2.Response<T> response) {
        this.response = response;
    }

    /** The parsed body, null for an unsuccessful answer (Response.body()). */
    public T e() {
        return response != null ? response.body() : null;
    }

    public T body() {
        return e();
    }

    /** The raw HTTP answer (Response.raw()); its d() is the status message. */
    public RawResponse a() {
        return response != null ? new RawResponse(response) : null;
    }

    public boolean isSuccessful() {
        return response != null && response.isSuccessful();
    }

    public int code() {
        return response != null ? response.code() : 0;
    }

    public String message() {
        return response != null ? response.message() : null;
    }
}
