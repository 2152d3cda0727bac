package com.nordevan.pellaro.event;

/**
 * Hide the workbench ad banner.
 */
public class HideAdvBannerEvent {
}
