// Stand-in for http.ApiResponse (an HTTP answer wrapper of the original app that no library serves):
// hands on to a retrofit2.Response.
package http;

public class ApiResponse<T> {
    private final retrofit2.Response<T> response;

    public ApiResponse(retrofit2.Response<T> response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response != null && response.isSuccessful();
    }

    public T body() {
        return response != null ? response.body() : null;
    }

    public int code() {
        return response != null ? response.code() : 0;
    }

    public String message() {
        return response != null ? response.message() : null;
    }
}
