/*
 * Static helpers that pack integers into byte arrays, join arrays, render bytes as hex and read
 * little-endian integers; parseToBytes routes decimal text to intToBytes or shortToBytes.
 */
package com.minedex.blelock.protocol;

public class ByteUtils {

    // Splits the value into base-255 digits, least significant first.
    public static byte[] intToBytes(int value) {
        // For 300: 300/255 = 1 goes to bData[1] and 300%255 = 45 to bData[0], while the higher
        // entries stay 0.
        byte[] bData = new byte[4];
        bData[3] = (byte) (value / (255 * 255 * 255) & 0xff);
        bData[2] = (byte) (value / (255 * 255) & 0xff);
        bData[1] = (byte) (value / 255 & 0xff);
        bData[0] = (byte) (value % 255 & 0xff);
        return bData;
    }

    public static byte[] shortToBytes(int value) {
        byte[] bData = new byte[2];
        bData[1] = (byte) (value / 255 & 0xff);
        bData[0] = (byte) (value % 255 & 0xff);
        return bData;
    }

    /**
     * Copies only the first a1_length bytes of a1, then the first a2_length bytes of a2.
     */
    public static byte[] concatBytes(byte[] a1, int a1_length, byte[] a2, int a2_length) {
        byte[] res = new byte[a1_length + a2_length];
        for (int i = 0; i < a1_length; i++) {
            res[i] = a1[i];
        }
        for (int i = 0; i < a2_length; i++) {
            res[a1_length + i] = a2[i];
        }
        return res;
    }

    public static String toHexString(byte[] buffer, String strSplit) {
        String hexString = "";
        // Formats at most 61 bytes; {0x0A, 0xFF} with " " gives "0A FF ", with the separator
        // trailing.
        for (int i = 0; (i < buffer.length) && (i <= 60); i++) {
            String hex = Integer.toHexString(buffer[i] & 0xff);
            if (hex.length() == 1) hex = '0' + hex;
            hexString += hex.toUpperCase() + strSplit;
        }
        return hexString;
    }

    public static byte[] parseToBytes(String value, int length) {
        byte[] bytes = new byte[length];
        // Empty text gives zeros of the requested length, as does any length other than 2 or 4;
        // non-numeric text makes parseInt throw NumberFormatException.
        if (value.length() == 0) {
            return bytes;
        }
        int intValue = Integer.parseInt(value);
        if (length == 4) {
            bytes = ByteUtils.intToBytes(intValue);
        } else if (length == 2) {
            bytes = ByteUtils.shortToBytes(intValue);
        }
        return bytes;
    }

    public static int toLittleEndianInt(byte[] value) {
        int length = value.length;
        // Byte 0 is the lowest: {0x34, 0x12} gives 0x1234, and bytes past the fourth are ignored.
        int result = 0;
        result |= (value[0] & 0xFF);
        if (length > 1) {
            result |= ((value[1] & 0xFF) << 8);
        }
        if (length > 2) {
            result |= ((value[2] & 0xFF) << 16);
        }
        if (length > 3) {
            result |= ((value[3] & 0xFF) << 24);
        }
        return result;
    }
}
