/*
 * One item of the floating banner's menu: the icon it shows.
 */
package com.melrolor.sdk.model;

public class FloatMenuItem {
    private final int iconRes;

    public FloatMenuItem(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
