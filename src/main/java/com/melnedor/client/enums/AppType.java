/*
 * Pairs each app kind with an int code and builds a static table that turns a code back into its
 * constant.
 */
package com.melnedor.client.enums;

import java.util.HashMap;
import java.util.Map;

public enum AppType {
    CLIENT(0),
    CONSUMER(1);

    private final int type;

    AppType(int type) {
        this.type = type;
    }

    private static final Map<Integer, AppType> map = new HashMap<Integer, AppType>();

    static {
        for (AppType appType : AppType.values()) {
            map.put(appType.type, appType);
        }
    }

    /**
     * Looks the code up in the table built at class load; any code without a constant, such as 2,
     * yields null.
     */
    public static AppType from(int value) {
        return map.get(value);
    }

    public int getType() {
        return type;
    }
}
