package com.nordevan.pellaro.event;

/**
 * Show the workbench ad banner again.
 */
public class ShowAdvBannerEvent {
}
