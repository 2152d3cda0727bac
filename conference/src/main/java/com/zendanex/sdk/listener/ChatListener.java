package com.zendanex.sdk.listener;

/** Media capabilities listener under the name the app's dispatchers use. */
public interface ChatListener extends MediaCapabilitiesCallback {
}
