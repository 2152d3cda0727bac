/*
 * Returns the channel string from ChannelReader and caches the first non-empty result in a static
 * field. A null or empty read is retried on the next call, and any exception returns "official"
 * without caching it.
 */
package com.telnevio.core.channel;

import android.content.Context;
import android.text.TextUtils;

public class ChannelUtils {
    private static String channelCache;

    public static String getChannel(Context context) {
        try {
            if (TextUtils.isEmpty(channelCache)) {
                channelCache = c.a.a.a.ChannelReader.getChannel(context, "87654321", "official");
            }
            return channelCache;
        } catch (Exception e) {
            e.printStackTrace();
            return "official";
        }
    }
}
