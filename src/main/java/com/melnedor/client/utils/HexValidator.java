package com.melnedor.client.utils;

import java.util.regex.Pattern;

/**
 * Checks colour strings before they reach Color.parseColor.
 */
public class HexValidator {

    private static final Pattern HEX_COLOR = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$");

    /**
     * True for "#RRGGBB" and "#AARRGGBB"; false for null and anything else.
     */
    public static boolean validate(String hex) {
        return hex != null && HEX_COLOR.matcher(hex).matches();
    }
}
