package com.nordevan.pellaro.utils;

/**
 * Bits of configuration masks (bit index from 0).
 */
public class BitUtil {

    public static int setBit(int value, int bit) {
        return value | (1 << bit);
    }

    public static int clearBit(int value, int bit) {
        return value & ~(1 << bit);
    }

}
