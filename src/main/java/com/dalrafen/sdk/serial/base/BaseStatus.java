/*
 * Holds one value and pushes every new value to the views bound to it. The views list is created
 * on the first bindView, so getViews returns null until then. Binding the same view twice notifies
 * it twice, and unBindView removes only one occurrence.
 */
package com.dalrafen.sdk.serial.base;

import java.util.ArrayList;

public class BaseStatus<T> {
    T status;
    ArrayList<BaseView<T>> views;

    public BaseStatus(T t) {
        this.status = t;
    }

    public ArrayList<BaseView<T>> getViews() {
        return views;
    }

    public void setStatus(T t) {
        this.status = t;
        if (views != null) {
            for (BaseView<T> view : views) {
                view.setStatus(status);
            }
        }
    }

    public T getStatus() {
        return status;
    }

    public void bindView(BaseView<T> baseView) {
        if (views == null) {
            views = new ArrayList<BaseView<T>>();
        }
        views.add(baseView);
    }

    public void unBindView(BaseView<T> baseView) {
        if (views == null) {
            return;
        }
        views.remove(baseView);
    }
}
