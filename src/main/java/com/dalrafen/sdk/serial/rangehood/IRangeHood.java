package com.dalrafen.sdk.serial.rangehood;

/**
 * 接口功能描述 ： 吸油烟机
 */
public interface IRangeHood {
    /**
     * 设置开关机
     *
     * @param isOpen
     */
    void setPower(boolean isOpen);

    /**
     * 开关机的状态
     *
     * @return 开机 true， 关机是 false
     */
    boolean isPowerOpen();

    /**
     * 设置灯开关
     *
     * @param isOpen
     */
    void setLight(boolean isOpen);

    /**
     * 当前灯的状态
     *
     * @return 开 true ， 关 false
     */
    boolean isLightOpen();

    /**
     * @param level 风的等级
     */
    void setWind(int level);

    /**
     * @return 风的等级
     */
    int getWindLevel();

    /**
     * 向上巡航
     *
     * @param isUp
     */
    void setUp(boolean isUp);

    /**
     * @return 是否向上巡航
     */
    boolean isUp();

    /**
     * 向下巡航
     *
     * @param isDown
     */
    void setDown(boolean isDown);

    /**
     * @return 是否向下巡航
     */
    boolean isDown();
}
