/*
 * Exposes the api package's PushRegisterApi under the request package, adding nothing.
 */
package com.nordevan.pellaro.retorfit.request;

public class PushRegisterApi extends com.nordevan.pellaro.retorfit.api.PushRegisterApi {
}
