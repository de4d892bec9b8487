/*
 * Listener for results with a success path and a failure path, each carrying a code and a
 * description.
 */
package com.melrolor.sdk.openapi;

public interface GZCallback {
    public void onSuccess(int code, String desc);

    public void onFailure(int code, String desc);
}
