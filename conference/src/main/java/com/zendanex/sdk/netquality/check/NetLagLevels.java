/*
 * Turns round-trip times from JSON stats into lag levels from 5, the best, down to 1, with 0 for
 * missing or unparsable data. The round trip is converted to milliseconds when needed, halved into
 * a one-way lag, and bucketed by toLagLevel.
 */
package com.zendanex.sdk.netquality.check;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zendanex.droid.Logger;

public class NetLagLevels {
    public NetLagLevels() {
    }

    /**
     * The thresholds are exclusive upper bounds: 49 gives 5, 50 gives 4, 199 gives 3, 4999 gives
     * 2, and 5000 or more gives 1.
     */
    public static int toLagLevel(long lag) {
        return lag < 50L ? 5 : (lag < 100L ? 4 : (lag < 200L ? 3 : (lag < 5000L ? 2 : 1)));
    }

    /**
     * @param latencyUnitIsFlat 延迟值是否已以毫秒为单位（false表示以秒为单位）
     */
    public static int getLagLevel(String response, String key, boolean latencyUnitIsFlat) {
        if (TextUtils.isEmpty(response)) {
            Logger.e("LocalHandler", "getLagLevel() stats is null>error!");
            return 0;
        }

        int lagLevel = 0;
        try {
            lagLevel = getLagLevelFromArray(new JSONArray(response), key, latencyUnitIsFlat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lagLevel;
    }

    public static int getLagLevelFromArray(JSONArray array, String key, boolean latencyUnitIsFlat) {
        int lagLevel = 0;
        try {
            // MAX_VALUE marks that no object in the array held the key, which leaves the level at
            // 0.
            double originLatency = Double.MAX_VALUE;
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null && jsonObject.has(key)) {
                        // Only the first object that holds the key counts; later ones are ignored.
                        originLatency = jsonObject.getDouble(key);
                        break;
                    }
                }
            }

            if (originLatency != Double.MAX_VALUE) {
                if (!latencyUnitIsFlat) {
                    originLatency = originLatency * 1000;
                }
                // Example: 0.24 in seconds becomes 240 ms, halved to 120, which toLagLevel rates
                // 3.
                long lag = (long) (originLatency / 2);
                lagLevel = NetLagLevels.toLagLevel(lag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lagLevel;
    }
}
