/*
 * Computes a CRC-16 over len bytes starting at offset, shifting one reflected bit at a time.
 */
package com.dalrafen.sdk.util;

/**
 * CRC-16/MODBUS 校验，多项式 0xA001（反向），初始值 0xFFFF
 */
public class CRC16 {

    public static int calcCrc16(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            // The & 0xFF keeps a negative byte from sign-extending into the high bits.
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        // The result stays within 0 to 0xFFFF; with len 0 the loop is skipped and 0xFFFF comes
        // back.
        return crc;
    }
}
