/*
 * Checks FixedLenPacket with head 0xA5, tail 0x5A and length 3: getHeadTailMatches offers
 * candidate packets, isLenRight filters them, and packet2Bytes and toString render one back out.
 */
package com.dalrafen.sdk.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrafen.sdk.serial.base.BasePacket;
import com.dalrafen.sdk.serial.packet.FixedLenPacket;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePacketTest {
    /**
     * Returning true keeps check codes out of these tests.
     */
    private final FixedLenPacket packet = new FixedLenPacket(new byte[]{(byte) 0xA5}, new byte[]{0x5A}, 3) {
        @Override
        public boolean isCheckCodeRight(BasePacket packet) {
            return true;
        }
    };

    @Test
    public void streamOfTwoPacketsYieldsEveryHeadTailMatch() {
        // Heads at index 1 and 4 and tails at 3 and 6 pair into 1–3, 1–6 and 4–6; the 1–6 span is
        // six bytes long, so isLenRight rejects it.
        byte[] stream = {0x00, (byte) 0xA5, 0x01, 0x5A, (byte) 0xA5, 0x02, 0x5A};
        List<BasePacket> matches = packet.getHeadTailMatches(stream);

        assertEquals(3, matches.size());
        assertArrayEquals(new byte[]{0x01}, matches.get(0).getData());
        assertArrayEquals(new byte[]{0x01, 0x5A, (byte) 0xA5, 0x02}, matches.get(1).getData());
        assertArrayEquals(new byte[]{0x02}, matches.get(2).getData());
        assertTrue(packet.isLenRight(matches.get(0)));
        assertFalse(packet.isLenRight(matches.get(1)));
        assertTrue(packet.isLenRight(matches.get(2)));

        assertArrayEquals(new byte[]{(byte) 0xA5, 0x02, 0x5A}, packet.packet2Bytes(matches.get(2)));
        assertEquals("a5 2 5a ", matches.get(2).toString(true));
        // Without hex, bytes print as signed decimals: 0xA5 is -91 and 0x5A is 90.
        assertEquals("-91 2 90 ", matches.get(2).toString(false));
    }

    @Test
    public void streamWithoutHeadYieldsNothing() {
        // A tail with no head before it yields no match.
        assertTrue(packet.getHeadTailMatches(new byte[]{0x00, 0x01, 0x5A}).isEmpty());
    }
}
