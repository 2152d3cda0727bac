/*
 * Checks how BusinessCallback dispatches a finished response. The deliver helper parses JSON with
 * the app's Gson into BaseEntity<String> and passes it to onResponse. A Recorder logs each
 * callback as a short string, in order, and each test compares that log with the sequence it
 * expects.
 */
package com.telnevio.core.retrofit;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.telnevio.core.utils.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The server envelope {"code","message","payload"} as every API call sees it: a code sent as
 * text is read as the number, and an HTTP error ends in onComplete only.
 */
@RunWith(ConferenceTestRunner.class)
public class BusinessCallbackEnvelopeTest {

    /**
     * Records success, expiry and completion in the order they arrive, so a test can assert both
     * which callbacks ran and their order.
     */
    static class Recorder extends BusinessCallback<BaseEntity<String>> {
        final List<String> calls = new ArrayList<>();

        Recorder() {
            // silent: no toasts, so only the dispatch is observed
            super(RuntimeEnvironment.getApplication(), false, true);
        }

        @Override
        public void onSuccess(BaseEntity<String> entity) {
            calls.add("success:" + entity.getPayload());
        }

        @Override
        public void onLoginExpired() {
            calls.add("expired");
        }

        @Override
        public void onComplete(BaseEntity<String> entity) {
            calls.add("complete:" + (entity == null ? null : entity.getMsg()));
        }
    }

    @SuppressWarnings("unchecked")
    private static Call<BaseEntity<String>> anyCall() {
        // Every method on this proxy returns null; it gives onResponse a Call argument without
        // making any network request.
        return (Call<BaseEntity<String>>) Proxy.newProxyInstance(Call.class.getClassLoader(),
                new Class[]{Call.class}, (proxy, method, args) -> null);
    }

    private static List<String> deliver(String json) {
        BaseEntity<String> entity = GsonUtil.getInstance().getGson()
                .fromJson(json, new TypeToken<BaseEntity<String>>() {}.getType());
        Recorder recorder = new Recorder();
        recorder.onResponse(anyCall(), Response.success(entity));
        return recorder.calls;
    }

    /**
     * Code 203 is expected to trigger onLoginExpired and then onComplete with the message "x",
     * with no onSuccess call.
     */
    @Test
    public void codeSentAsTextIsStillRead() {
        // The lenient number adapter accepts "203" as 203.
        assertEquals(List.of("expired", "complete:x"), deliver("{\"code\":\"203\",\"message\":\"x\"}"));
    }

    @Test
    public void httpErrorCompletesWithNull() {
        Recorder recorder = new Recorder();
        // An HTTP 500 response has no parsed body, so the only callback expected is onComplete
        // with a null entity.
        recorder.onResponse(anyCall(), Response.error(500,
                okhttp3.ResponseBody.create(okhttp3.MediaType.get("application/json"), "{}")));
        assertEquals(List.of("complete:null"), recorder.calls);
    }
}
