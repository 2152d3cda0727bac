/*
 * Exposes the api package's ApiUrls under the config package, adding nothing.
 */
package com.nordevan.pellaro.retorfit.config;

public class ApiUrls extends com.nordevan.pellaro.retorfit.api.ApiUrls {
}
