/*
 * Callback that BaseActivity calls with every configuration change it receives.
 */
package com.telnevio.core.base;

import android.content.res.Configuration;

public interface ConfigurationListener {
    void onConfigurationChanged(Configuration newConfig);
}
