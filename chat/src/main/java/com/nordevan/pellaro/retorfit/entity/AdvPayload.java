/*
 * Serializable Gson model of an advertisement payload: an ad tag plus a list of Advertisement
 * entries.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * description ：广告业务实体
 */

public class AdvPayload implements Serializable {
    private static final long serialVersionUID = -5814897122752889940L;
    private String ad_tag;
    /**
     * The list is read from the JSON key "1", not from a key named after the field. The list is
     * null when that key is absent.
     */
    @SerializedName("1")
    private List<Advertisement> advertisementList;

    public String getAd_tag() {
        return ad_tag;
    }

    public List<Advertisement> getAdvertisementList() {
        return advertisementList;
    }

    public void setAd_tag(String ad_tag) {
        this.ad_tag = ad_tag;
    }

    public void setAdvertisementList(List<Advertisement> advertisementList) {
        this.advertisementList = advertisementList;
    }
}
