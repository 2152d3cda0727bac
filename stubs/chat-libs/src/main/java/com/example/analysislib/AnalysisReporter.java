// Stand-in for com.example.analysislib.AnalysisReporter (a private analytics module, not served):
// analytics are a plain stand-in; a report is written to the log and kept as the last one sent.
package com.example.analysislib;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnalysisReporter {
    private static final String TAG = "AnalysisReporter";
    private static volatile Map<Integer, String> lastReport = Collections.emptyMap();

    public static void report(Context context, HashMap<Integer, String> data, String key) {
        lastReport = data != null ? new HashMap<>(data) : Collections.<Integer, String>emptyMap();
        Log.i(TAG, "report key=" + key + " data=" + lastReport);
    }

}
