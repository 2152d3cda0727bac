package com.nordevan.pellaro.event;

/**
 * The workbench app settings changed: the app list is loaded again.
 */
public class AppsSettingsSavedEvent {
}
