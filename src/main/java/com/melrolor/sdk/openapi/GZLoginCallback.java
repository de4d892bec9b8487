/*
 * Listener that receives a login result with its User, or a code for an account switch.
 */
package com.melrolor.sdk.openapi;

public interface GZLoginCallback {
    public void login(int code, User user);

    public void switchAccount(int code);
}
