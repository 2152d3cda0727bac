// Stand-in for a.b_2, the chat code's obfuscated copy of Retrofit 2's Call (no library serves it):
// wraps a retrofit2.Call and hands the work on to it.
package a;

import java.io.IOException;

public class b_2<T> {
    private final retrofit2.Call<T> call;

    public b_2(retrofit2.Call<T> call) {
        this.call = call;
    }

    /** The retrofit2 call this one wraps (may be null). */
    public retrofit2.Call<T> call() {
        return call;
    }

    /** Runs the call on this thread (Call.execute()). */
    public l<T> execute() throws IOException {
        return new l<T>(call.execute());
    }

    /** Runs the call in the background and answers the callback (Call.enqueue). */
    public void enqueue(final d<T> callback) {
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(retrofit2.Call<T> c, retrofit2.Response<T> response) {
                callback.onResponse(b_2.this, new l<T>(response));
            }

            @Override
            public void onFailure(retrofit2.Call<T> c, Throwable t) {
                callback.onFailure(b_2.this, t);
            }
        });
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
