/*
 * Callback that a BaseStatus calls with each new value it is given.
 */
package com.dalrafen.sdk.serial.base;

public interface BaseView<R> {
    public void setStatus(R r);
}
