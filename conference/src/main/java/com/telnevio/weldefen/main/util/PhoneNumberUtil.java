package com.telnevio.weldefen.main.util;

/**
 * The phone-number helpers under the name the login page uses; they are PhoneNumUtil's.
 */
public class PhoneNumberUtil extends PhoneNumUtil {
}
