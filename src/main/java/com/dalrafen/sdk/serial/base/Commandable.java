/*
 * Implemented by objects that can encode themselves into a byte array.
 */
package com.dalrafen.sdk.serial.base;

public interface Commandable {
    public byte[] toBytes();
}
