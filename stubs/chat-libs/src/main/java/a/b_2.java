// Stand-in for a.b_2, the chat code's obfuscated copy of Retrofit 2's Call (no library serves it):
// wraps a retrofit2.Call and hands the work on to it.
package a;


public class b_2<T> {
    private final retrofit2.Call<T> call;

    public b_2(retrofit2.Call<T> call) {
        this.call = call;
    }

    /** The retrofit2 call this one wraps (may be null). */
    public retrofit2.Call<T> call() {
        return call;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isCanceled() {
        return call != null && call.isCanceled();
    }

    public boolean isExecuted() {
        return call != null && call.isExecuted();
    }
}
