/*
 * Format checks for phone digits, five-digit postal codes against the province code list, and web
 * URLs.
 */
package com.melnedor.client.utils;

import android.util.Patterns;

import com.melnedor.liblib.constants.ProvinceCode;

public class CheckerData {

    public static final String DIGIT_REGEX = "[0-9]*";

    public static boolean isPhoneValid(String phone) {
        // The pattern allows zero digits, so an empty string passes.
        return phone.matches(DIGIT_REGEX);
    }

    public static boolean isPostalCodeValid(String cp) {
        boolean result = false;
        if ((cp.length() == 5) && (cp.matches(DIGIT_REGEX))) {
            ProvinceCode[] codes = ProvinceCode.values();
            for (int i = 0; i < codes.length; i++) {
                // A five-digit code passes only when its first two characters equal some
                // ProvinceCode's code, so for "12345" the prefix "12" is looked up.
                String subCp = cp.substring(0, 2);
                if (subCp.equals(codes[i].getCode())) {
                    result = true;

                    break;
                }
            }
        }

        return result;
    }

    public static boolean isUrlValid(String url) {
        return (Patterns.WEB_URL.matcher(url)).matches();
    }
}
