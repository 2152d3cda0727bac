/*
 * Classifies the device's mobile carrier into a small integer code and maps that code to a display
 * name. getCarrierType first rules out a missing SIM (-1), then disabled or unreadable mobile data
 * (-2), and then matches the SIM operator string against three fixed groups of codes.
 * getCarrierName turns 1, 2 and 3 into fixed names, 0 into "other", and anything else, including
 * the negative codes, into "unknow".
 */
package com.telnevio.weldefen.main.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.Logger;

import java.lang.reflect.Method;

public class CarrierUtil {

    /**
     * Returns 1, 2 or 3 for the three operator groups and 0 for any other non-empty operator. The
     * checks run in order, so a device with a SIM but data off yields -2 even when its operator is
     * in a group.
     */
    public static int getCarrierType() {
        if (!hasSimCard(BaseApplication.getInstance())) {
            return -1;
        }
        if (!isMobileDataEnabled(BaseApplication.getInstance())) {
            return -2;
        }
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if ((!"46001".equals(operator)) && (!"46006".equals(operator)) && (!"46009".equals(operator))) {
            if ((!"46000".equals(operator)) && (!"46002".equals(operator))
                    && (!"46004".equals(operator)) && (!"46007".equals(operator))) {
                if ((!"46003".equals(operator)) && (!"46005".equals(operator))
                        && (!"46011".equals(operator))) {
                    return 0;
                }
                return 3;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    public static String getCarrierName(int carrierType) {
        if (carrierType == 3) {
            return "中国电信";
        } else if (carrierType == 2) {
            return "中国联通";
        } else if (carrierType == 1) {
            return "中国移动";
        } else if (carrierType == 0) {
            return "other";
        }
        return "unknow";
    }

    /**
     * Calls the hidden ConnectivityManager method by reflection. Any Throwable, including a
     * missing method, is caught and reported as false, which getCarrierType turns into -2.
     */
    public static boolean isMobileDataEnabled(Context context) {
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method
                    .invoke((ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE));
        } catch (Throwable e) {
            Logger.info("isMobileDataEnabled", "Check mobile data encountered exception");
            return false;
        }
    }

    /**
     * An empty or null operator string is taken to mean no SIM is present.
     */
    private static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();

        return !TextUtils.isEmpty(operator);
    }
}
