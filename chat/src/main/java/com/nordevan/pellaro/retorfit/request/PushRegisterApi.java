package com.nordevan.pellaro.retorfit.request;

/**
 * The push registration calls under this package's name: see {@link com.nordevan.pellaro.retorfit.api.PushRegisterApi}.
 */
public class PushRegisterApi extends com.nordevan.pellaro.retorfit.api.PushRegisterApi {
}
