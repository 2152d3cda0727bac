/*
 * Formats phone numbers for display in groups of 3, 4 and 4 digits, checks raw numbers, and moves
 * them to and from text fields. formatPhoneNum adjusts text that is already partly spaced by one
 * space at fixed lengths, while formatPhoneNumber groups an unspaced number in one pass.
 * isValidNumber accepts digits only, so formatted text has to be read back with spaces removed,
 * which getPhoneText does when omitSpace is true.
 */
package com.telnevio.weldefen.main.util;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevio.core.utils.Logger;

public class PhoneNumUtil {
    /**
     * At length 4 a space is added after the third character ("1234" becomes "123 4"), or a
     * trailing space is dropped; length 8 does the same at index 7, so "123 4567" becomes "123 456
     * 7". At lengths 12 and 13 a misplaced space is swapped with its neighbour: "123 4567 890"
     * becomes "123 456 7890", and "123 456 78901" becomes "123 4567 8901". Other lengths pass
     * through unchanged, and empty or null input gives "".
     */
    public static String formatPhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            Logger.error("PhoneNumUtil", "dealPhoneNum:input is null>error!");
            return "";
        }
        int length = phoneNum.length();
        if (length == 4) {
            if (phoneNum.substring(3).equals(new String(" "))) {
                phoneNum = phoneNum.substring(0, 3);
            } else {
                phoneNum = phoneNum.substring(0, 3) + " " + phoneNum.substring(3);
            }
        } else if (length == 8) {
            if (phoneNum.substring(7).equals(new String(" "))) {
                phoneNum = phoneNum.substring(0, 7);
            } else {
                phoneNum = phoneNum.substring(0, 7) + " " + phoneNum.substring(7);
            }
        } else if (length == 12) {
            if (phoneNum.substring(8, 9).equals(new String(" "))) {
                phoneNum = phoneNum.substring(0, 7) + phoneNum.charAt(8) + phoneNum.charAt(7) + phoneNum.substring(9);
            }
        } else if (length == 13) {
            if (phoneNum.substring(7, 8).equals(new String(" "))) {
                phoneNum = phoneNum.substring(0, 7) + phoneNum.charAt(8) + phoneNum.charAt(7) + phoneNum.substring(9);
            }
        }
        return phoneNum;
    }

    /**
     * Up to 3 characters are returned as is. 4 to 6 characters give 3 plus the rest, for example
     * "12345" becomes "123 45"; 7 to 10 give 3+3+rest; more than 10 give 3+4+rest, for example
     * "12345678901" becomes "123 4567 8901".
     */
    public static String formatPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            Logger.error("PhoneNumUtil", "dealPhoneNumber:input is null>error!");
            return "";
        }
        int length = number.length();
        if (length > 3 && length <= 6) {
            number = number.substring(0, 3) + " " + number.substring(3, length);
        } else if (length > 6 && length <= 10) {
            number = number.substring(0, 3) + " " + number.substring(3, 6) + " " + number.substring(6, length);
        } else if (length > 10) {
            number = number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7, length);
        }
        return number;
    }

    /**
     * Accepts only 5 to 20 ASCII digits with nothing else, so spaces, a plus sign, empty text or
     * null all fail.
     */
    public static boolean isValidNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            return number.matches("^[0-9]{5,20}$");
        }
        return false;
    }

    /**
     * Leading and trailing whitespace is always trimmed; inner spaces are removed only when
     * omitSpace is true.
     */
    public static String getPhoneText(boolean omitSpace, EditText editText) {
        String number = editText.getText().toString().trim();
        if (omitSpace) {
            number = number.replaceAll(" ", "");
        }
        return number;
    }

    /**
     * Moving the cursor to the end makes further typing append after the new text.
     */
    public static void setPhoneText(String phoneNum, EditText editText) {
        editText.setText(phoneNum);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Drops the first character; the text must not be empty, since substring(1, 0) would throw.
     */
    public static String getTextSkipFirst(TextView textView) {
        String text = textView.getText().toString();
        return text.substring(1, text.length());
    }
}
