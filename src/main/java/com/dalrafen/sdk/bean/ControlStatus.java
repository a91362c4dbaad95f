/*
 * Mutable bean of eleven independent boolean flags, each with a plain getter and setter that do no
 * checks; every flag starts false, so a new instance reads as all off until set.
 */
package com.dalrafen.sdk.bean;

public class ControlStatus {
    private boolean power;
    private boolean light;
    /**
     * bigWind, middleWind and smallWind are separate fields, and nothing here stops several from
     * being true at once, so callers that mean a single speed must clear the others themselves.
     */
    private boolean bigWind;
    private boolean middleWind;
    private boolean smallWind;
    private boolean disinfect;
    private boolean dry;
    private boolean delay;
    private boolean hasError;
    private boolean fire;
    /**
     * The underscore in this field name carries into isElectronic_control_lock and
     * setElectronic_control_lock, so renaming the field means renaming both accessors and every
     * caller.
     */
    private boolean electronic_control_lock;

    public boolean isPower() {
        return power;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    public boolean isBigWind() {
        return bigWind;
    }

    public void setBigWind(boolean bigWind) {
        this.bigWind = bigWind;
    }

    public boolean isMiddleWind() {
        return middleWind;
    }

    public void setMiddleWind(boolean middleWind) {
        this.middleWind = middleWind;
    }

    public boolean isSmallWind() {
        return smallWind;
    }

    public void setSmallWind(boolean smallWind) {
        this.smallWind = smallWind;
    }

    public boolean isDisinfect() {
        return disinfect;
    }

    public void setDisinfect(boolean disinfect) {
        this.disinfect = disinfect;
    }

    public boolean isDry() {
        return dry;
    }

    public void setDry(boolean dry) {
        this.dry = dry;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public boolean isFire() {
        return fire;
    }

    public void setFire(boolean fire) {
        this.fire = fire;
    }

    public boolean isElectronic_control_lock() {
        return electronic_control_lock;
    }

    public void setElectronic_control_lock(boolean electronic_control_lock) {
        this.electronic_control_lock = electronic_control_lock;
    }

}
