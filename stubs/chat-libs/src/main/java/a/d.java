// Stand-in for a.d, the chat code's obfuscated copy of Retrofit 2's Callback (no library serves it).
package a;

public interface d<T> {
    void onResponse(b_2<T> call, l<T> response);

    void onFailure(b_2<T> call, Throwable t);
}
