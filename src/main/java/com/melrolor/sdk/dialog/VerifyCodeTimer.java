/*
 * Drives the "get verification code" button. startCountDown disables the button, shows a 60-second
 * countdown in one-second steps, and then asks ApiClient to send an SMS to the given phone. If the
 * request fails or errors, resetButton cancels the countdown and restores the button. A successful
 * request leaves the countdown running until it finishes.
 */
package com.melrolor.sdk.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.melrolor.sdk.util.CheckUtils;
import com.melrolor.sdk.net.ApiCallback;
import com.melrolor.sdk.net.ApiClient;

import org.json.JSONObject;

public class VerifyCodeTimer {

    /**
     * The button's text and enabled state are the only UI this class changes.
     */
    private TextView button;
    /**
     * Holds the running countdown, or null when none is active; resetButton checks this before
     * cancelling.
     */
    private CountDownTimer timer;

    public VerifyCodeTimer(TextView button) {
        this.button = button;
    }

    private void requestSmsCode(Context context, final String phone) {
        // A timestamp from CheckUtils goes along with the phone number.
        ApiClient.API.sendSms(context, phone, CheckUtils.getTimestamp(), new ApiCallback() {

            @Override
            protected Object parseJson(JSONObject json) {
                return parseResult(json);
            }

            protected String parseResult(JSONObject json) {
                // The result is "0" whatever the JSON contains.
                return "0";
            }

            @Override
            protected void handleSuccess(Object objResult) {
                onSuccessMessage((String) objResult);
            }

            protected void onSuccessMessage(String msg) {

            }

            @Override
            protected void handleFailure(JSONObject object) {
                // Both failure paths stop the countdown, so the user can request a code again at
                // once.
                resetButton();
            }

            @Override
            protected void handleError(String errorMsg) {
                resetButton();
            }

            @Override
            protected void handleFinish() {

            }
        });
    }

    public void startCountDown(final Context context, final String phone) {
        // 60000 ms total, ticking every 1000 ms. Integer division truncates, so 59999 ms left
        // shows "59s" and 1500 ms shows "1s".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setEnabled(false);
                button.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText("重新获取");
                // Clearing the field on natural finish means a later resetButton skips the cancel.
                timer = null;
            }
        };
        timer.start();
        // The button is disabled right away rather than waiting for the first tick.
        button.setEnabled(false);

        // The timer starts before the request, so a failure callback always has a timer to cancel.
        requestSmsCode(context, phone);
    }

    /**
     * Can be called at any time. With no countdown running, it only restores the text and enables
     * the button.
     */
    public void resetButton() {
        button.setText("重新获取");
        button.setEnabled(true);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
