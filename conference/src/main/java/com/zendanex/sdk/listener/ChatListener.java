/*
 * Takes the media-capabilities callbacks unchanged and adds nothing of its own.
 */
package com.zendanex.sdk.listener;

public interface ChatListener extends MediaCapabilitiesCallback {
}
