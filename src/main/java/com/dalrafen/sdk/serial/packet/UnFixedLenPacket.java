/*
 * Packet format that adds abstract length and check-code tests for a parsed BasePacket, each one
 * left to subclasses.
 */
package com.dalrafen.sdk.serial.packet;

import com.dalrafen.sdk.serial.base.BasePacket;

public abstract class UnFixedLenPacket extends BasePacket {
    public UnFixedLenPacket(byte[] head, byte[] tail) {
        super(head, tail);
    }
    public abstract boolean isLenRight(BasePacket packet);
    public abstract boolean isCheckCodeRight(BasePacket packet);
}
