/*
 * Tests whether a password string counts as blank.
 */
package com.minedex.blelock.protocol;

public class TextChecker {
    private static int versionCode = 201611;
    private static final String TAG = "c";

    public static boolean isBlankText(String password) {
        // Null, empty, or text that trim reduces to nothing, such as spaces and tabs, is blank.
        if (password == null || password.trim().isEmpty()) {
            return true;
        } else if (password.matches("\\n(\\t)+")) {
            return true;
        }
        return false;
    }
}
