/*
 * Shared constants for the lock protocol: a device-name filter, the unlock-time sentinel, result
 * and role codes, and the device password length.
 */
package com.minedex.blelock.common;

public final class BleConstants {

    public final static String FILTER_DEVICE = "Nordic_BLEM822";

    /**
     * Returned by parseUnlockTime when the reply code, status or frame length fails its checks.
     */
    public final static int INVALID_UNLOCK_TIME = -1;

    public static final int RESULT_SUCCEED = 0;
    public static final int RESULT_CONNECT_FAILED = 1;
    public static final int RESULT_WRONG_PASSWORD = 2;
    public static final int RESULT_BUSINESS_FAILED = 3;
    public static final int RESULT_DEVICE_RESET = 4;
    public static final int RESULT_UNKNOWN = -1;

    public static final int ROLE_NEW_DEVICE = 0;
    public static final int ROLE_SUPER = 1;
    public static final int ROLE_NORMAL = 2;
    public static final int ROLE_NEW_USER = 3;
    public static final int ROLE_UNKNOWN = -1;

    public static final int DEV_PWD_LEN = 6;
}
