/*
 * Gives the product name, taken from the edition's app name.
 */
package com.nordevan.pellaro.config;

/**
 * Product naming.
 */
public class ProductConfig {

    public static String getProductName() {
        return EditionConfig.getAppName();
    }
}
