/*
 * Stores the chosen fetch interval as a type code, a millisecond value and display text. The
 * getters apply fallbacks instead of storing them. A zero value reads as 900000 ms (15 × 60 ×
 * 1000), and empty text reads as the email_fetch_every_15_minutes string resource. A new instance
 * therefore reports fifteen minutes before any setter is called, while its type stays 0.
 */
package com.nordevan.pellaro.email.model;

import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;

import java.io.Serializable;

public class FetchTimeInterval implements Serializable{
    //拉取的时间间隔类型
    private int fetchTimeIntervalType = 0;
    //拉取时间的间隔数值 单位：毫秒
    private long fetchTimeIntervalValue;
    //拉取的时间间隔描述
    private String fetchTimeIntervalDescrption;

    private static final long serialVersionUID = 8010982275520760197L;

    public String getFetchTimeIntervalDescrption() {
        return TextUtils.isEmpty(fetchTimeIntervalDescrption) ?
                VanishApplication.getAppContext().getString(R.string.email_fetch_every_15_minutes) : fetchTimeIntervalDescrption;
    }

    public int getFetchTimeIntervalType() {
        return fetchTimeIntervalType;
    }

    public long getFetchTimeIntervalValue() {
        //未设置时默认15分钟
        return fetchTimeIntervalValue == 0 ? 900000L : fetchTimeIntervalValue;
    }

    public void setFetchTimeIntervalDescrption(String fetchTimeIntervalDescrption) {
        this.fetchTimeIntervalDescrption = fetchTimeIntervalDescrption;
    }

    public void setFetchTimeIntervalType(int fetchTimeIntervalType) {
        this.fetchTimeIntervalType = fetchTimeIntervalType;
    }

    public void setFetchTimeIntervalValue(long fetchTimeIntervalValue) {
        this.fetchTimeIntervalValue = fetchTimeIntervalValue;
    }
}
