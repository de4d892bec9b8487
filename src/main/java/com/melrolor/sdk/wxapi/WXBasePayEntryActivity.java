/*
 * Activity that WeChat SDK intents land on. In onCreate or onNewIntent it hands the intent to
 * ThirdPartyManager.handleWxIntent, shows a toast when that returns false, and finishes at once.
 * As an IWXAPIEventHandler, onReq and onResp only log, and onResp also finishes.
 */
package com.melrolor.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melrolor.sdk.util.Logger;
import com.melrolor.sdk.dispatch.ThirdPartyManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXBasePayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean result = ThirdPartyManager.getInstance().handleWxIntent(getApplicationContext(), getIntent());
        if (!result) {
            showToast("传入微信的参数不合法");
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent rather than the one that created the
        // activity.
        setIntent(intent);
        boolean result = ThirdPartyManager.getInstance().handleWxIntent(getApplicationContext(), intent);
        if (!result) {
            showToast("传入微信的参数不合法");
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.print("onReq, errCode = " + req.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.print("onPayFinish, errCode = " + resp.errCode + "=="+resp.openId+
                "=transaction=" + resp.transaction + "=errStr=" + resp.errStr);
        finish();
    }

    private void showToast(String message) {
        // The application context is used because the activity finishes right after this call,
        // while the toast stays on screen.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
