/*
 * Makes the api package's ApiUrls reachable from the url package, unchanged.
 */
package com.nordevan.pellaro.retorfit.url;

public class ApiUrls extends com.nordevan.pellaro.retorfit.api.ApiUrls {
}
