package com.nordevan.pellaro.retorfit.web;

/**
 * The web pages' addresses: see {@link com.nordevan.pellaro.retorfit.api.ApiUrls}.
 */
public class WebUrls extends com.nordevan.pellaro.retorfit.api.ApiUrls {
}
