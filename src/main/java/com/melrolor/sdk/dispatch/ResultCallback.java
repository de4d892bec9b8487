/*
 * Carries one result: a success string, or a failure message that may be null.
 */
package com.melrolor.sdk.dispatch;

public interface ResultCallback {
	void onSuccess(String data);
	void onFailure(String msg);
}
