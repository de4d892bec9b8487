/*
 * Base for the game's logout handler, which receives a message.
 */
package com.EldaLio.common;

public abstract class UserApiListenerInfo {
    public abstract void onLogout(String msg);
}
