/*
 * Checks the frames that RangeHood and IntergratedStove build with toBytes after setter calls, the
 * either-or rules between paired switches, and that a view bound to a field hears each change
 * until it is unbound.
 */
package com.dalrafen.sdk.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrafen.sdk.serial.base.BaseView;
import com.dalrafen.sdk.serial.integratedstove.IntergratedStove;
import com.dalrafen.sdk.serial.rangehood.RangeHood;
import com.dalrafen.sdk.util.CRC16;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialCommandTest {

    /**
     * Narrows ints to bytes so that values above 0x7F can be written plainly; for example, 0xA5
     * becomes -91.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void rangeHoodFrameAlternatesItsKeyByte() {
        // Pins CRC16.calcCrc16 over the nine bytes "123456789" after the leading '0' at 0x4B37.
        assertEquals(0x4B37, CRC16.calcCrc16("0123456789".getBytes(), 1, 9));
        RangeHood hood = new RangeHood();
        hood.setPower(true);
        hood.setWind(2);
        hood.setLight(true);
        assertArrayEquals(bytes(0xA5, 0x00, 0x01, 0x00, 0x01, 0x08, 0x41, 0x45, 0xFA), hood.toBytes());
        // The same state encoded twice differs at index 5, 0x08 then 0x10, and in the last two
        // bytes, so toBytes alters the frame between calls.
        assertArrayEquals(bytes(0xA5, 0x00, 0x01, 0x00, 0x01, 0x10, 0x41, 0x4F, 0xFA), hood.toBytes());
    }

    @Test
    public void rangeHoodCruisesOneWayAtATime() {
        RangeHood hood = new RangeHood();
        hood.setUp(true);
        // Setting down after up clears up, and the reverse holds further down, so each direction
        // clears the other.
        hood.setDown(true);
        assertFalse(hood.isUp());
        // Index 4 is 0x00 here, with power never set, against 0x01 in the frames with power on.
        assertArrayEquals(bytes(0xA5, 0x00, 0x01, 0x00, 0x00, 0x08, 0x04, 0xD5, 0xC9), hood.toBytes());
        hood.setUp(true);
        assertFalse(hood.isDown());
        assertEquals(0x02, hood.toBytes()[6]);
    }

    @Test
    public void boundViewIsToldOfEachChangeUntilUnbound() {
        RangeHood hood = new RangeHood();
        final List<Boolean> seen = new ArrayList<>();
        BaseView<Boolean> view = new BaseView<Boolean>() {
            @Override
            public void setStatus(Boolean on) {
                seen.add(on);
            }
        };
        hood.power.bindView(view);
        hood.setPower(true);
        hood.setPower(false);
        hood.power.unBindView(view);
        // Set after unbinding, so seen holds only the first two values.
        hood.setPower(true);
        assertEquals(List.of(true, false), seen);
    }

    @Test
    public void stoveFrameCarriesFireDisinfectAndDryBits() {
        IntergratedStove stove = new IntergratedStove();
        stove.setPower(true);
        stove.setLight(true);
        stove.setWind(3);
        stove.setCloseFireLeft(true);
        stove.setDisinfect(true);
        assertArrayEquals(bytes(0xA5, 0x00, 0x01, 0x00, 0x01, 0x2C, 0x81, 0x5E, 0xAA), stove.toBytes());

        // Setting dry clears disinfect, and setting disinfect later clears dry.
        stove.setDry(true);
        assertFalse(stove.isDisinfectOpen());
        stove.setCloseFireLeft(false);
        stove.setCloseFireRight(true);
        stove.setLight(false);
        stove.setWind(1);
        assertArrayEquals(bytes(0xA5, 0x00, 0x01, 0x00, 0x01, 0x52, 0x20, 0xBE, 0xB2), stove.toBytes());

        stove.setDisinfect(true);
        assertTrue(stove.isDisinfectOpen());
        assertFalse(stove.isDryOpen());
    }
}
