package com.telnevio.weldefen.main.notch;

import android.os.Build;

/**
 * Tells which vendor notch interface the device offers (before Android P there was no common
 * one): isSupported() for the vendor handled by utils.NotchUtils, isAlternateSupported() for the
 * vendor handled by NotchVendorC.
 */
public class NotchVendorB {

    private static boolean isManufacturer(String name) {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && manufacturer.equalsIgnoreCase(name);
    }

    public static boolean isSupported() {
        return isManufacturer("HUAWEI") || isManufacturer("HONOR");
    }

    public static boolean isAlternateSupported() {
        return isManufacturer("Xiaomi");
    }
}
