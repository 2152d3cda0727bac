// Stand-in for network.ApiCall (an HTTP call wrapper of the original app that no library serves):
// a cancellable call that hands on to a retrofit2.Call.
package network;


public class ApiCall<T> {
    private final retrofit2.Call<T> call;

    public ApiCall(retrofit2.Call<T> call) {
        this.call = call;
    }

    public retrofit2.Call<T> call() {
        return call;
    }

    /** Runs the call in the background (Call.enqueue). */
    public void enqueue(retrofit2.Callback<T> callback) {
        call.enqueue(callback);
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isCanceled() {
        return call != null && call.isCanceled();
    }
}
