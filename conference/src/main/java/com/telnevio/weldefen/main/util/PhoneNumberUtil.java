/*
 * Adds nothing; exposes PhoneNumUtil's members under this name.
 */
package com.telnevio.weldefen.main.util;

public class PhoneNumberUtil extends PhoneNumUtil {
}
