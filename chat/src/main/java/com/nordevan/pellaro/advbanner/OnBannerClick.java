/*
 * Marker interface with no methods, so implementing it adds no behaviour.
 */
package com.nordevan.pellaro.advbanner;

public interface OnBannerClick {
}
