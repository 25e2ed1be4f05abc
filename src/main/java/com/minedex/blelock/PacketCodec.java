/*
 * Supplies the arithmetic used to build lock frames: a wrapping byte-sum checksum and XOR masking.
 * scrambleData derives an authentication code from a serial and a challenge by combining
 * computeLuhnDigit and computeAlternatingSum over the two joined together. Also provides an MD5
 * digest rendered as uppercase hex.
 */
package com.minedex.blelock;

import java.security.MessageDigest;

final class PacketCodec {

    private static final String HEX_DIGITS[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * XORs the first dataLength bytes of guid with data, cycling through data by index modulo
     * encryptLength, into retArray. A null retArray makes it a no-op, and an encryptLength of 0
     * throws ArithmeticException.
     */
    public static void xorData(byte[] guid, byte dataLength, byte[] data, byte encryptLength, byte[] retArray) {
        if (retArray == null) {
            return;
        }
        for (int i = 0; i < dataLength; i++) {
            retArray[i] = (byte) ((guid[i] & 0xff) ^ (data[i % encryptLength] & 0xff));
        }
    }

    /**
     * Joins guid[0..dataLength) and data[0..encryptLength) in an 8-byte buffer, so the two lengths
     * must add up to at most 8. retArray first echoes data, and each later index i below
     * dataLength gets computeLuhnDigit with alpha i+1 plus computeAlternatingSum with alpha i+2.
     * With lengths 4 and 2, index 2 uses alphas 3 and 4, and index 3 uses alphas 4 and 5. Always
     * returns 1.
     */
    public static byte scrambleData(byte[] guid, byte dataLength, byte[] data, byte encryptLength, byte[] retArray) {
        byte[] scrambledata = new byte[8];

        for (int i = 0; i < dataLength; i++) {
            scrambledata[i] = guid[i];
        }

        for (int i = dataLength; i < dataLength + encryptLength; i++) {
            scrambledata[i] = data[i - dataLength];
        }
        for (int i = 0; i < encryptLength; i++) {
            retArray[i] = data[i];
        }
        for (int i = encryptLength; i < dataLength; i++) {
            retArray[i] = computeLuhnDigit(scrambledata, (byte) (dataLength + encryptLength), (byte) (i + 1));
        }
        for (int i = encryptLength; i < dataLength; i++) {
            retArray[i] += computeAlternatingSum(scrambledata, (byte) (dataLength + encryptLength), (byte) (i + 2));
        }
        return 1;
    }

    /**
     * Adds the first transarylength bytes as signed bytes, wrapping modulo 256; for example, 0x10,
     * 0xF0 and 0x05 total 0x105 and yield 0x05.
     */
    public static byte byteSum(byte[] bytelist, int transarylength) {
        byte value = 0;

        for (int i = 0; i < transarylength; i++) {
            value += bytelist[i];
        }

        return value;
    }

    /**
     * Adds 256 to negative values, so -1 becomes 255 and is rendered as "ff".
     */
    private static String toHexPair(byte value) {
        int intValue = value;
        if (intValue < 0) intValue = 256 + intValue;
        int d1 = intValue / 16;
        int d2 = intValue % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * Hashes the UTF-8 bytes of text with MD5 and returns 32 uppercase hex digits, or an empty
     * string if anything throws, including for a null text.
     */
    public static String md5Hex(String text) {
        try {
            return toHexString(md5Digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] md5Digest(byte[] textBytes) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(textBytes);
            return algorithm.digest();
        } catch (Exception e) {
            throw new RuntimeException("MD5! Encode Error", e);
        }
    }

    /**
     * Reduces each byte modulo alpha, subtracts the terms at indexes divisible by alpha and adds
     * the rest, wrapping the total to a byte. With alpha 4 and six bytes of 0x31, each term is 1;
     * indexes 0 and 4 subtract and the other four add, giving 2.
     */
    public static byte computeAlternatingSum(byte[] data, byte dataLength, byte alpha) {
        byte value = 0;

        for (int i = 0; i < dataLength; i++) {
            if (i % alpha != 0) {
                value += (data[i] & 0xff) % (alpha & 0xff);
            } else {
                value -= (data[i] & 0xff) % (alpha & 0xff);
            }
        }

        return value;
    }

    /**
     * Treats the bytes as ASCII digits by subtracting 0x30. At indexes not divisible by alpha the
     * digit is multiplied by alpha and its tens and units are added; other digits are added as
     * they are. Returns the amount that rounds the sum up to a multiple of 10, times alpha. For
     * "123456" with alpha 3, the sum is 1+6+9+4+6+9 = 35, so the result is 5 × 3 = 15.
     */
    public static byte computeLuhnDigit(byte[] data, byte dataLength, byte alpha) {
        int retVal;

        int Si = 0;
        int tempSi = 0;

        for (int i = 0; i < dataLength; i++) {
            int tempData;
            if (i % (alpha & 0xff) != 0) {
                tempData = (data[i] & 0xff) - 0x30;
                tempData *= (alpha & 0xff);
                tempSi = tempData / 10 + tempData % 10;
                Si += tempSi;
            } else {
                tempData = (data[i] & 0xff) - 0x30;
                Si += tempData;
            }
        }
        // A sum already divisible by 10 gives 0, not 10.
        retVal = Si % 10;
        if (retVal != 0) {
            retVal = 10 - retVal;
        }
        retVal *= (alpha & 0xff);

        return (byte) retVal;
    }

    /**
     * Appends two hex digits per byte, then uppercases the result.
     */
    private static String toHexString(byte[] b) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            buf.append(toHexPair(b[i]));
        }
        return buf.toString().toUpperCase();
    }
}
