/*
 * Shared registry of in-flight Retrofit calls, kept in a concurrent map under integer keys.
 * enqueue records a call and starts it asynchronously with the given callback or an EmptyCallback.
 * NetworkCallback removes the entry through cancel once the call finishes.
 */
package com.telnevio.core.retrofit.call;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.telnevio.core.retrofit.BusinessCallback;

import retrofit2.Call;

/**
 * <pre>
 *     desc   : Call Manager
 * </pre>
 */
public class CallManager {

    private static volatile CallManager instance;

    private ConcurrentHashMap<Integer, Call<?>> calls;

    private int nextId;

    private CallManager() {
        calls = new ConcurrentHashMap<>();
    }

    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    public <T> int enqueue(Call<T> call, BusinessCallback<T> callback) {
        if (calls != null) {
            calls.put(nextId, call);
            call.enqueue(callback == null ? new EmptyCallback(this) : callback);
            // The call is stored under the old counter and the incremented value is returned. For
            // example, the first call is stored under 0 and 1 is returned.
            return ++nextId;
        }
        return -1;
    }

    public <T> void cancel(Call<T> call) {
        if (calls == null || calls.size() == 0) {
            return;
        }

        int id = -1;
        // Matches by reference, not equals; a call that is not found leaves the map unchanged.
        for (Map.Entry<Integer, Call<?>> entry : calls.entrySet()) {
            Call<?> mCall = entry.getValue();
            if (mCall == call) {
                id = entry.getKey();
                break;
            }
        }
        if (id != -1) {
            calls.remove(id);
        }
    }
}
