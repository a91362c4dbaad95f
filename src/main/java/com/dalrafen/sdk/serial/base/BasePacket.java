/*
 * Frames bytes as a fixed head, a data payload and a fixed tail, and splits a received buffer into
 * candidate packets. getHeadTailMatches finds every head, then every tail position after the first
 * head, and pairs them into payload slices. bytes2Packet wraps each slice in a new packet that
 * shares this instance's head and tail. packet2Bytes joins head, data and tail again, and toString
 * prints the three parts.
 */
package com.dalrafen.sdk.serial.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasePacket {
    private int packetLen;
    private byte[] head;
    private int headLen;
    private int dataLen;
    private byte[] tail;
    private int tailLen;
    /**
     * Starts as a one-byte array while dataLen stays 0, so the length fields, not data.length,
     * decide what is copied or printed.
     */
    private byte[] data = new byte[1];

    public int getPacketLen() {
        return packetLen;
    }

    public void setPacketLen(int packetLen) {
        this.packetLen = packetLen;
    }

    public byte[] getHead() {
        return head;
    }

    public void setHead(byte[] head) {
        this.head = head;
    }

    public int getHeadLen() {
        return headLen;
    }

    public void setHeadLen(int headLen) {
        this.headLen = headLen;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public byte[] getTail() {
        return tail;
    }

    public void setTail(byte[] tail) {
        this.tail = tail;
    }

    public int getTailLen() {
        return tailLen;
    }

    public void setTailLen(int tailLen) {
        this.tailLen = tailLen;
    }

    public BasePacket(byte[] head, byte[] tail) {
        this.setHead(head);
        this.setHeadLen(head == null ? 0 : head.length);
        this.setTail(tail);
        this.setTailLen(tail == null ? 0 : tail.length);
    }

    //获取完整的包 。相同头不同尾等
    public ArrayList<BasePacket> getHeadTailMatches(byte[] data) {
        // A packetLen of 0 accepts any buffer; a positive packetLen needs at least that many
        // bytes, and a shorter buffer returns null, not an empty list.
        if (packetLen > 0 && data.length >= packetLen || packetLen == 0) {
            ArrayList<BasePacket> results = new ArrayList<>();
            List<Integer> headIndex = new ArrayList<>();
            List<Integer> tailIndex = new ArrayList<>();

            // The exclusive bound leaves room for a head and a tail after each start: with 10
            // bytes, a 2-byte head and a 1-byte tail, starts 0 to 6 are checked.
            for (int i = 0, ed = data.length - headLen - tailLen; i < ed; i++) {
                if (Arrays.equals(head, Arrays.copyOfRange(data, i, i + headLen))) {
                    headIndex.add(i);
                }
            }
            if (headIndex.size() == 0)
                return results;

            // Starting one byte past the first head means each payload has at least one byte; with
            // tailLen 0 every position up to the end counts as a tail.
            for (int i = headIndex.get(0).intValue() + headLen + 1, ed = data.length - tailLen; i <= ed; i++) {
                if (tailLen == 0 || Arrays.equals(tail, Arrays.copyOfRange(data, i, i + tailLen))) {
                    tailIndex.add(i);
                }
            }
            if (tailIndex.size() == 0)
                return results;
            int hLen = headIndex.size();
            int tLen = tailIndex.size();
            // Each head is paired with every later tail, so overlapping candidates appear. Example
            // with headLen 1, heads at 0 and 5, tails at 3 and 8: head 0 gives data[1..3) and
            // data[1..8); for head 5, tail 3 is skipped and tail 8 gives data[6..8).
            for (int i = 0, j = 0; i < hLen && j < tLen; ) {
                int pi = headIndex.get(i).intValue();
                int pj = tailIndex.get(j).intValue();
                if (pj - pi > headLen) {
                    for (int k = j; k < tLen; k++) {
                        results.add(bytes2Packet(Arrays.copyOfRange(data, pi + headLen, tailIndex.get(k))));
                    }
                    i++;
                } else {
                    j++;
                }
            }
            return results;
        }
        return null;
    }

    public BasePacket bytes2Packet(byte[] matchData) {
        BasePacket basePacket = new BasePacket(head, tail);
        basePacket.data = matchData;
        basePacket.dataLen = matchData.length;
        basePacket.packetLen = headLen + matchData.length + tailLen;
        return basePacket;
    }

    public byte[] packet2Bytes(BasePacket packet) {
        // The array is sized by packetLen, which must cover the head, data and tail lengths;
        // bytes2Packet sets it to exactly their sum, for example 2 + 4 + 1 = 7.
        byte data[] = new byte[packet.packetLen];
        System.arraycopy(packet.getHead(), 0, data, 0, packet.getHeadLen());
        if (packet.getDataLen() != 0)
            System.arraycopy(packet.getData(), 0, data, packet.getHeadLen(), packet.getDataLen());
        if (packet.getTailLen() != 0)
            System.arraycopy(packet.getTail(), 0, data, packet.getHeadLen()+packet.getDataLen(), packet.getTailLen());
        return data;
    }

    public String toString(boolean isHex) {
        StringBuilder sb = new StringBuilder();
        // Hex output is unpadded, so 0x0A prints as "a"; the other branch prints signed bytes, so
        // 0xA5 prints as -91.
        if (isHex) {
            for (int i = 0; i < this.headLen; i++) {
                sb.append(Integer.toHexString(this.head[i] & 0xFF)).append(" ");
            }
            for (int i = 0; i < this.dataLen; i++) {
                sb.append(Integer.toHexString(this.data[i] & 0xFF)).append(" ");
            }
            for (int i = 0; i < this.tailLen; i++) {
                sb.append(Integer.toHexString(this.tail[i] & 0xFF)).append(" ");
            }
        } else {
            for (int i = 0; i < this.headLen; i++) {
                sb.append(this.head[i]).append(" ");
            }
            for (int i = 0; i < this.dataLen; i++) {
                sb.append(this.data[i]).append(" ");
            }
            for (int i = 0; i < this.tailLen; i++) {
                sb.append(this.tail[i]).append(" ");
            }
        }
        return sb.toString();
    }
}
