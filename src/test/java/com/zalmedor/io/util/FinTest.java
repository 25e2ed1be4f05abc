package com.zalmedor.io.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinTest {

    @Test
    public void requestDataRoundTripsThroughItsMarkers() {
        String json = "{\"emp_pin\":\"1001\",\"password\":\"secret\"}";
        String encoded = Fin.encodeData(json);
        assertTrue(encoded.startsWith(Fin.HASHSTART) && encoded.endsWith(Fin.HASHEND));
        assertEquals(json, Fin.decodeData(encoded));

        String qr = Fin.encodeDataQr("{\"type\":101}");
        assertTrue(qr.startsWith(Fin.HASHSTART_SCAN) && qr.endsWith(Fin.HASHEND_SCAN));
        assertEquals("{\"type\":101}", Fin.decodeDataQr(qr));
    }

    @Test
    public void malformedDataDecodesToInvalidAndShortInputEncodesToEmpty() {
        assertEquals("Invalid data", Fin.decodeData("FIN"));
        assertEquals("Invalid data", Fin.decodeData(null));
        assertEquals("", Fin.encodeData("ab"));
    }
}
