/*
 * Pins PhoneNumUtil's validity check and its two grouping formatters with plain input and output
 * pairs. The config swaps in a bare Application, so the app's own startup code is not run here.
 */
package com.telnevio.weldefen.main.vp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telnevio.weldefen.main.util.PhoneNumUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.annotation.Config;

/** The phone number rules the login and verify pages rest on. */
@RunWith(ConferenceTestRunner.class)
@Config(application = Application.class)
public class PhoneNumberRulesTest {

    @Test
    public void validNumberIsFiveToTwentyDigits() {
        // A valid number is 5 to 20 digits and nothing else: 4 or 21 digits fail, and so do spaces
        // and a leading plus sign. Null and empty input return false.
        assertTrue(PhoneNumUtil.isValidNumber("13800138000"));
        assertTrue(PhoneNumUtil.isValidNumber("12345"));
        assertTrue(PhoneNumUtil.isValidNumber("12345678901234567890"));
        assertFalse(PhoneNumUtil.isValidNumber(""));
        assertFalse(PhoneNumUtil.isValidNumber(null));
        assertFalse(PhoneNumUtil.isValidNumber("1234"));
        assertFalse(PhoneNumUtil.isValidNumber("123456789012345678901"));
        assertFalse(PhoneNumUtil.isValidNumber("138 0013 8000"));
        assertFalse(PhoneNumUtil.isValidNumber("+8613800138000"));
    }

    @Test
    public void formatsWholeNumbersInGroups() {
        // Up to three digits stay as they are; 5 and 9 digits split into threes, while 11 digits
        // split as 3-4-4.
        assertEquals("123", PhoneNumUtil.formatPhoneNumber("123"));
        assertEquals("123 45", PhoneNumUtil.formatPhoneNumber("12345"));
        assertEquals("123 456 789", PhoneNumUtil.formatPhoneNumber("123456789"));
        assertEquals("123 4567 8901", PhoneNumUtil.formatPhoneNumber("12345678901"));
        assertEquals("", PhoneNumUtil.formatPhoneNumber(""));
    }

    @Test
    public void regroupsWhileTyping() {
        // Input may already hold spaces: a trailing space is dropped, 7 digits regroup as 3-3-1,
        // 10 as 3-3-4 and 11 as 3-4-4.
        assertEquals("138 1", PhoneNumUtil.formatPhoneNum("1381"));
        assertEquals("138", PhoneNumUtil.formatPhoneNum("138 "));
        assertEquals("138 123 4", PhoneNumUtil.formatPhoneNum("138 1234"));
        assertEquals("138 1234 5678", PhoneNumUtil.formatPhoneNum("138 123 45678"));
        assertEquals("138 123 4567", PhoneNumUtil.formatPhoneNum("138 1234 567"));
    }
}
