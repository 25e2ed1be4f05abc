package com.minedex.blelock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minedex.blelock.common.BleConstants;
import com.minedex.blelock.protocol.PacketParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    /** A reply as the lock frames it: header a6 5a, seq, command, length, status, payload, byte-sum checksum. */
    private static byte[] reply(int command, int status, byte... payload) {
        byte[] p = new byte[7 + payload.length];
        p[0] = (byte) 0xa6;
        p[1] = 0x5a;
        p[3] = (byte) command;
        p[4] = (byte) (payload.length + 1);
        p[5] = (byte) status;
        System.arraycopy(payload, 0, p, 6, payload.length);
        p[p.length - 1] = PacketCodec.byteSum(p, p.length - 1);
        return p;
    }

    @Test
    public void serialNumberReplyIsParsedBackAndAnotherCommandIsRefused() {
        byte[] sn = {0x11, 0x22, 0x33, 0x44};
        byte[] guid = new byte[4];
        assertTrue(PacketParser.parseSerialNumber(reply(0x02, 0, sn), guid));
        assertArrayEquals(sn, guid);

        byte[] corrupted = reply(0x02, 0, sn);
        corrupted[3] = 0x03;
        byte[] untouched = new byte[4];
        assertFalse(PacketParser.parseSerialNumber(corrupted, untouched));
        assertArrayEquals(new byte[4], untouched);
    }

    @Test
    public void resultRepliesMapStatusAndRefuseAForeignCommand() {
        assertEquals(BleConstants.RESULT_SUCCEED, PacketParser.parseUnlockResult(reply(0x31, 0)));
        assertEquals(BleConstants.RESULT_WRONG_PASSWORD, PacketParser.parseUnlockResult(reply(0x31, 1)));
        assertEquals(BleConstants.RESULT_UNKNOWN, PacketParser.parseUnlockResult(reply(0x38, 0)));
        assertEquals(BleConstants.ROLE_SUPER, PacketParser.parseUserRole(reply(0x11, 0, (byte) 0x01)));
        assertEquals(BleConstants.ROLE_UNKNOWN, PacketParser.parseUserRole(reply(0x11, 1, (byte) 0x01)));
        // A version reply is accepted only at its exact length of 11 bytes.
        assertTrue(PacketParser.parseVersionPid(reply(0x01, 0, (byte) 7, (byte) 1, (byte) 2, (byte) 3), new byte[1]));
        assertFalse(PacketParser.parseVersionPid(reply(0x01, 0, (byte) 7, (byte) 1, (byte) 2), new byte[1]));
    }

    @Test
    public void pinIsMaskedWithTheChallengeAuthAndRecoveredByTheSameMask() {
        byte[] sn = {0x31, 0x32, 0x33, 0x34};
        byte[] chal = {5, 6};
        byte[] auth = new byte[4];
        PacketCodec.scrambleData(sn, (byte) 4, chal, (byte) 2, auth);
        assertEquals(5, auth[0]);
        assertEquals(6, auth[1]);

        byte[] pin = {1, 2, 3, 4};
        byte[] masked = new byte[4];
        PacketCodec.xorData(pin, (byte) 4, auth, (byte) 4, masked);
        byte[] back = new byte[4];
        PacketCodec.xorData(masked, (byte) 4, auth, (byte) 4, back);
        assertArrayEquals(pin, back);
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", PacketCodec.md5Hex("123456"));
    }
}
