package com.zalmedor.io.ui.modules.smartdoor;

/**
 * Null-safe helpers.
 */
public class JavaUtil {

    /** True when both are null or a.equals(b). */
    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
