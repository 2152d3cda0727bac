/*
 * Callback with empty bodies that CallManager.enqueue hands to Retrofit when no callback is given,
 * so the reply or failure is discarded.
 */
package com.telnevio.core.retrofit.call;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <pre>
 *     desc   : Empty Callback
 * </pre>
 */
class EmptyCallback implements Callback {

    final CallManager manager;

    EmptyCallback(CallManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(Call call, Response response) {

    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }
}
