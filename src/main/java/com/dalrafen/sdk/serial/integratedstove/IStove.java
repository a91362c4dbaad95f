/*
 * Stove controls: left and right fire-close flags and the disinfect and dry modes, each with a
 * setter and a query.
 */
package com.dalrafen.sdk.serial.integratedstove;

public interface IStove {
    void setCloseFireLeft(boolean isOpen);
    boolean isCloseFireLeft();

    void setCloseFireRight(boolean isOpen);
    boolean isCloseFireRight();

    void setDisinfect(boolean isOpen);
    boolean isDisinfectOpen();

    void setDry(boolean isOpen);
    boolean isDryOpen();
}
