/*
 * Keeps a stove-and-range-hood's state in observable BaseStatus fields and encodes it into a
 * 9-byte command frame. Each setter updates its status, so bound views are notified. Up and down
 * exclude each other, and so do disinfect and dry. toBytes packs the state into bytes 4 to 6 and
 * adds a CRC16 in bytes 7 and 8.
 */
package com.dalrafen.sdk.serial.integratedstove;

import com.dalrafen.sdk.serial.base.BaseStatus;
import com.dalrafen.sdk.serial.base.Commandable;
import com.dalrafen.sdk.serial.rangehood.IRangeHood;
import com.dalrafen.sdk.util.CRC16;

public class IntergratedStove implements IStove, IRangeHood, Commandable {
    public BaseStatus<Boolean> power = new BaseStatus<>(false);
    public BaseStatus<Integer> wind = new BaseStatus<>(0);
    public BaseStatus<Boolean> light = new BaseStatus<>(false);
    public BaseStatus<Boolean> up = new BaseStatus<>(false);
    public BaseStatus<Boolean> down = new BaseStatus<>(false);
    public BaseStatus<Boolean> closeLeftFire = new BaseStatus<>(false);
    public BaseStatus<Boolean> closeRightFire = new BaseStatus<>(false);
    public BaseStatus<Boolean> disInfect = new BaseStatus<>(false);
    public BaseStatus<Boolean> dry = new BaseStatus<>(false);
    /**
     * Flipped on every toBytes call, so successive frames alternate the 0x08 and 0x10 bits of byte
     * 5.
     */
    public boolean buzz = false;

    @Override
    public void setPower(boolean isOpen) {
        power.setStatus(isOpen);
    }

    @Override
    public boolean isPowerOpen() {
        return power.getStatus().booleanValue();
    }

    @Override
    public void setLight(boolean isOpen) {
        light.setStatus(isOpen);
    }

    @Override
    public boolean isLightOpen() {
        return light.getStatus().booleanValue();
    }

    @Override
    public void setWind(int level) {
        wind.setStatus(level);
    }

    @Override
    public int getWindLevel() {
        return wind.getStatus().intValue();
    }

    @Override
    public void setUp(boolean isUp) {
        up.setStatus(isUp);
        // Setting up clears down; setDown(false) does not call back into setUp, so the recursion
        // stops after one step.
        if (isUp) {
            setDown(false);
        }
    }

    @Override
    public boolean isUp() {
        return up.getStatus().booleanValue();
    }

    @Override
    public void setDown(boolean isDown) {
        down.setStatus(isDown);
        if (isDown) {
            setUp(false);
        }
    }

    @Override
    public boolean isDown() {
        return down.getStatus().booleanValue();
    }

    @Override
    public void setCloseFireLeft(boolean isOpen) {
        closeLeftFire.setStatus(isOpen);
    }

    @Override
    public boolean isCloseFireLeft() {
        return closeLeftFire.getStatus().booleanValue();
    }

    @Override
    public void setCloseFireRight(boolean isOpen) {
        closeRightFire.setStatus(isOpen);
    }

    @Override
    public boolean isCloseFireRight() {
        return closeRightFire.getStatus().booleanValue();
    }

    @Override
    public void setDisinfect(boolean isOpen) {
        disInfect.setStatus(isOpen);
        // Turning disinfect on clears dry directly; turning it off leaves dry unchanged.
        if (isOpen) {
            dry.setStatus(false);
        }
    }

    @Override
    public boolean isDisinfectOpen() {
        return disInfect.getStatus().booleanValue();
    }

    @Override
    public void setDry(boolean isOpen) {
        dry.setStatus(isOpen);
        if (isOpen) {
            disInfect.setStatus(false);
        }
    }

    @Override
    public boolean isDryOpen() {
        return dry.getStatus().booleanValue();
    }

    @Override
    public byte[] toBytes() {
        byte[] cmd = new byte[9];
        cmd[0] = (byte)0xA5;
        cmd[1] = (byte)0x00;
        cmd[2] = (byte)0x01;
        cmd[3] = (byte)0x00;
        cmd[4] = (byte) (isPowerOpen() ? 0x01 : 0x00);
        // The bit comes from the buzz value before the flip, so the first frame after construction
        // carries 0x08.
        cmd[5] = (byte)(buzz ? 0x10 : 0x08);buzz = !buzz;
        // Example: disinfect on and left fire closed with buzz false give 0x08 | 0x04 | 0x20 =
        // 0x2C.
        if(isDisinfectOpen())
            cmd[5] |= 0x04;
        if(isDryOpen())
            cmd[5] |= 0x02;
        if(isCloseFireLeft())
            cmd[5] |= 0x20;
        if(isCloseFireRight())
            cmd[5] |= 0x40;
        cmd[6] = (byte) (isLightOpen() ? 0x01 : 0x00);
        //wind 01风量1档
        //wind 02风量2档
        //wind 03风量3档
        switch (getWindLevel()){
            case 1:     cmd[6] |= 0x20;     break;
            case 2:     cmd[6] |= 0x40;     break;
            case 3:     cmd[6] |= 0x80;            break;
        }
        if(isUp())
            cmd[6] |= 0x02;
        if(isDown())
            cmd[6] |= 0x04;
        // The checksum is stored low byte first in cmd[7] and high byte in cmd[8].
        int crc = CRC16.calcCrc16(cmd,0,7);
        cmd[7] = (byte)(crc & 0x000000FF);
        cmd[8] = (byte)((crc & 0x0000FF00) >> 8);
        return cmd;
    }
}
