package com.nordevan.pellaro.utils;

/**
 * Character classes.
 */
public class CharUtils {

    /** Letters, digits and underscore (not spaces or punctuation). */
    public static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
