package com.nordevan.pellaro.retorfit.config;

/**
 * The server addresses under this package's name: see {@link com.nordevan.pellaro.retorfit.api.ApiUrls}.
 */
public class ApiUrls extends com.nordevan.pellaro.retorfit.api.ApiUrls {
}
