/*
 * Callback that receives a message once the exit is done.
 */
package com.EldaLio.common;

public interface ExitListener {
    void ExitSuccess(String msg);
}
