/*
 * Packet format with a total length set at construction. isLenRight accepts only packets of
 * exactly that length.
 */
package com.dalrafen.sdk.serial.packet;

import com.dalrafen.sdk.serial.base.BasePacket;

public abstract class FixedLenPacket extends UnFixedLenPacket {

    public FixedLenPacket(byte[] head, byte[] tail,int packetLen) {
        super(head, tail);
        setPacketLen(packetLen);
        // Example: packetLen 9 with a 1-byte head and no tail gives dataLen 8.
        setDataLen(packetLen - getHeadLen() - getTailLen());
    }

    @Override
    public boolean isLenRight(BasePacket packet) {
        return packet.getPacketLen() == getPacketLen();
    }
}
