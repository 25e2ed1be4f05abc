/*
 * Decodes reply frames from the lock into result codes, roles, identifiers and version values.
 * Every parser treats byte 3 as the reply code and checks it against one fixed value. Most of them
 * also read a status at byte 5 and payload from byte 6 onward. A mismatched code gives
 * RESULT_UNKNOWN, ROLE_UNKNOWN, INVALID_UNLOCK_TIME or false, and the array-filling parsers write
 * into buffers the caller supplies.
 */
package com.minedex.blelock.protocol;

import android.util.Log;

import com.minedex.blelock.common.BleConstants;

public final class PacketParser {

    /**
     * Needs at least 10 received bytes and a 4-byte target; on reply code 0x02 it copies bytes 6
     * to 9 into mIotLockGuid without checking status.
     */
    public static boolean parseSerialNumber(byte[] reciveData, byte[] mIotLockGuid) {
        if (reciveData[3] == (byte) 0x02) {
            mIotLockGuid[0] = reciveData[6];
            mIotLockGuid[1] = reciveData[7];
            mIotLockGuid[2] = reciveData[8];
            mIotLockGuid[3] = reciveData[9];
            Log.d("cwf", "---DataUtil---SN:" + ByteUtils.toHexString(mIotLockGuid, " "));
            return true;
        }
        return false;
    }

    public static int parseUserRole(byte[] reciveData) {
        // Status is read before the code check, so the array must reach index 5 even when the code
        // does not match.
        byte status = reciveData[5];
        if (reciveData[3] != (byte) 0x11 || status != 0) return BleConstants.ROLE_UNKNOWN;

        byte role = reciveData[6];
        Log.d("cwf", "DataUtil---getUserRole=" + role);
        // Byte 6 maps 0x01, 0x02, 0x03 and 0x00 to super, normal, new user and new device; any
        // other value gives ROLE_UNKNOWN.
        if (role == (byte) 0x01) {
            return BleConstants.ROLE_SUPER;
        } else if (role == (byte) 0x02) {
            return BleConstants.ROLE_NORMAL;
        } else if (role == (byte) 0x03) {
            return BleConstants.ROLE_NEW_USER;
        } else if (role == (byte) 0x00) {
            return BleConstants.ROLE_NEW_DEVICE;
        }
        return BleConstants.ROLE_UNKNOWN;
    }

    public static int parseBindResult(byte[] reciveData) {
        if (reciveData[3] != (byte) 0x38) return BleConstants.RESULT_UNKNOWN;

        byte status = reciveData[5];
        Log.d("cwf", "DataUtil---checkBindResult=" + status);
        // Any non-zero status is reported as RESULT_WRONG_PASSWORD; the unbind, unlock, reset,
        // reboot and set-time parsers follow the same rule with codes 0x39, 0x31, 0x36, 0x37 and
        // 0x34.
        return (status == 0) ? BleConstants.RESULT_SUCCEED : BleConstants.RESULT_WRONG_PASSWORD;
    }

    public static int parseUnbindResult(byte[] reciveData) {
        if (reciveData[3] != (byte) 0x39) return BleConstants.RESULT_UNKNOWN;

        byte status = reciveData[5];
        Log.d("cwf", "DataUtil---checkBindResult=" + status);
        return (status == 0) ? BleConstants.RESULT_SUCCEED : BleConstants.RESULT_WRONG_PASSWORD;
    }

    public static int parseUnlockResult(byte[] reciveData) {
        if (reciveData[3] != (byte) 0x31) return BleConstants.RESULT_UNKNOWN;

        byte result = reciveData[5];
        Log.d("cwf", "DataUtil---checkUnlockResult=" + result);
        return (result == 0) ? BleConstants.RESULT_SUCCEED : BleConstants.RESULT_WRONG_PASSWORD;
    }

    public static int parseResetResult(byte[] reciveData) {
        if (reciveData[3] != (byte) 0x36) return BleConstants.RESULT_UNKNOWN;

        byte status = reciveData[5];
        Log.d("cwf", "DataUtil---checkResetResult=" + status);
        return (status == 0) ? BleConstants.RESULT_SUCCEED : BleConstants.RESULT_WRONG_PASSWORD;
    }

    public static int parseRebootResult(byte[] reciveData) {
        if (reciveData[3] != (byte) 0x37) return BleConstants.RESULT_UNKNOWN;

        byte status = reciveData[5];
        Log.d("cwf", "DataUtil---checkRebootResult=" + status);
        return (status == 0) ? BleConstants.RESULT_SUCCEED : BleConstants.RESULT_WRONG_PASSWORD;
    }

    public static int parseSetTimeResult(byte[] reciveData) {
        if (reciveData[3] != (byte) 0x34) return BleConstants.RESULT_UNKNOWN;

        byte status = reciveData[5];
        Log.d("cwf", "DataUtil---checkSetTimeResult=" + status);
        return (status == 0) ? BleConstants.RESULT_SUCCEED : BleConstants.RESULT_WRONG_PASSWORD;
    }

    public static boolean parseVersionPid(byte[] reciveData, byte[] versionPid) {
        byte status = reciveData[5];
        if (reciveData[3] != (byte) 0x01 || status != 0) {
            return false;
        }

        // Only an 11-byte frame is accepted, and just byte 6 is copied.
        if (reciveData.length != 11) return false;
        versionPid[0] = reciveData[6];
        Log.d("cwf", "---DataUtil---VER:PID " + versionPid[0]);
        return true;
    }

    /**
     * Shares code 0x01 and the 11-byte check with parseVersionPid, but copies bytes 6 to 9 into a
     * 4-byte versionInfo.
     */
    public static boolean parseVersionInfo(byte[] reciveData, byte[] versionInfo) {
        byte status = reciveData[5];
        if (reciveData[3] != (byte) 0x01 || status != 0) {
            return false;
        }

        if (reciveData.length != 11) return false;
        versionInfo[0] = reciveData[6];
        versionInfo[1] = reciveData[7];
        versionInfo[2] = reciveData[8];
        versionInfo[3] = reciveData[9];
        Log.d("cwf", "---DataUtil---VER:PID " + versionInfo[0]
                           + " ALGV " + versionInfo[1]
                           + " SWV " + versionInfo[2]
                           + " HWV " + versionInfo[3] + " ");
        return true;
    }

    public static int parseUnlockTime(byte[] reciveData) {
        byte status = reciveData[5];
        if (reciveData[3] != (byte) 0x35 || status != 0) {
            return BleConstants.INVALID_UNLOCK_TIME;
        }
        // Only 7- or 8-byte frames pass.
        if (reciveData.length != 7 && reciveData.length != 8) return BleConstants.INVALID_UNLOCK_TIME;
        byte unlockTime = reciveData[6];
        Log.d("cwf", "---DataUtil---unlockTime=" + unlockTime);
        // The signed byte is widened as it is, so payload 0xFF returns -1, the same value as
        // INVALID_UNLOCK_TIME, and 0x80 to 0xFE return negative numbers.
        return unlockTime;
    }

}
