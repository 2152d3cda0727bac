package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.AdvPayload;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.WebAppPayload;

/**
 * The workbench's apps: the app groups (system and teams) and the user's order / hidden apps.
 */
public class WebAppApi {

    /** The app groups (teamOnly 1: the hub's list), changed since timestamp. */
    public static void getWebApps(int teamOnly, long timestamp, ApiCallback<BaseEntity<WebAppPayload>> callback) {
        ApiSupport.send(ApiSupport.main().getWebApps(teamOnly, timestamp), callback);
    }

    /** Saves the user's app order and hidden apps: a JSON array of WebAppData. */
    public static void saveWebApps(String webAppDataJson, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().saveWebApps(ApiSupport.nz(webAppDataJson)), callback);
    }

    /** The banner ads of the ad service for the user's ad tag (Self.ad_tag). */
    public static void getAdvList(String adTag, ApiCallback<BaseEntity<AdvPayload>> callback) {
        ApiSupport.send(ApiSupport.main().getAdvList(ApiSupport.nz(adTag)), callback);
    }
}
