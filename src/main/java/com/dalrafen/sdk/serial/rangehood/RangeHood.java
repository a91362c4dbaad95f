/*
 * Holds the range hood's state (power, light, wind level, up and down cruise, plus an alternating
 * key flag) and turns it into a 9-byte serial frame. The setters only update the BaseStatus
 * holders. toBytes reads them back through the interface getters, packs light, wind and cruise
 * into one signal byte, and appends a CRC16 low byte first. Each toBytes call flips buzz, so two
 * frames built from the same state still differ in byte 5.
 */
package com.dalrafen.sdk.serial.rangehood;

import com.dalrafen.sdk.serial.base.BaseStatus;
import com.dalrafen.sdk.serial.base.Commandable;
import com.dalrafen.sdk.util.CRC16;

/**
 * 吸油烟机串口指令，a5 是数据头，最后两个字节是 crc 校验
 */
public class RangeHood implements IRangeHood, Commandable {
    public BaseStatus<Boolean> power = new BaseStatus<>(false);
    public BaseStatus<Integer> wind = new BaseStatus<>(0);
    public BaseStatus<Boolean> light = new BaseStatus<>(false);
    public BaseStatus<Boolean> up = new BaseStatus<>(false);
    public BaseStatus<Boolean> down = new BaseStatus<>(false);
    public boolean buzz = false;

    @Override
    public void setPower(boolean isOpen) {
        this.power.setStatus(isOpen);
    }

    @Override
    public boolean isPowerOpen() {
        return this.power.getStatus();
    }

    @Override
    public void setLight(boolean isOpen) {
        this.light.setStatus(isOpen);
    }

    @Override
    public boolean isLightOpen() {
        return this.light.getStatus();
    }

    @Override
    public void setWind(int level) {
        this.wind.setStatus(level);
    }

    @Override
    public int getWindLevel() {
        return this.wind.getStatus();
    }

    /**
     * Turning up cruise on also turns down cruise off (and setDown does the reverse), so these
     * setters never leave both true. The mutual calls stop after one step because the cleared side
     * gets false, which does not recurse.
     */
    @Override
    public void setUp(boolean isUp) {
        this.up.setStatus(isUp);
        if (isUp){
            setDown(false);
        }
    }

    @Override
    public boolean isUp() {
        return this.up.getStatus();
    }

    @Override
    public void setDown(boolean isDown) {
        this.down.setStatus(isDown);
        if (isDown){
            setUp(false);
        }
    }

    @Override
    public boolean isDown() {
        return this.down.getStatus();
    }

    @Override
    public byte[] toBytes() {
        byte[] cmd = new byte[9];
        cmd[0] = (byte) 0xa5;
        cmd[1] = 0;
        //设备类型
        cmd[2] = 1;
        //设备子类型
        cmd[3] = 0;
        //开关 关 0x00 开 0x01
        cmd[4] = (byte) (isPowerOpen() ? 0x01 : 0x00);
        //按键，每次发送在两个值之间交替
        cmd[5] = (byte) (buzz ? 0x01<<4 : 0x01<<3);
        // buzz is read first and then flipped, so a new object sends 0x08 (bit 3) on its first
        // frame, 0x10 (bit 4) on the next, and alternates from then on.
        buzz = !buzz;
        //信号
        cmd[6] = (byte) (isLightOpen() ? 0x01 : 0x00);

        // Only levels 1, 2 and 3 set a bit (5, 6 and 7). Level 0 or any other value leaves the
        // wind bits clear. Example: light on, wind 2 and up cruise give 0x01 | 0x40 | 0x02 = 0x43.
        switch (getWindLevel()) {
            case 1:
                cmd[6] |= 0x01 << 5;
                break;
            case 2:
                cmd[6] |= 0x01 << 6;
                break;
            case 3:
                cmd[6] |= 0x01 << 7;
                break;
        }

        if (isUp()){
            cmd[6] |= 0x01 << 1;
        }

        if (isDown()){
            cmd[6] |= 0x01 << 2;
        }

        // The checksum is computed from offset 0 with cmd.length - 2 = 7, so the range stops
        // before the two checksum bytes it fills in.
        int crc = CRC16.calcCrc16(cmd,0,cmd.length-2);
        cmd[7] = (byte) (crc & 0xFF);
        // Only the low 16 bits are kept, little-endian: a crc of 0x1234 puts 0x34 in cmd[7] and
        // 0x12 in cmd[8].
        cmd[8] = (byte) ((crc & 0xFF00) >> 8);
        return cmd;
    }
}
