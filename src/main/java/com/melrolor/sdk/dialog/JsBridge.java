/*
 * Lets JavaScript in a WebView call into the SDK. Each method annotated with @JavascriptInterface
 * packs its arguments into a Message and posts it to a Handler bound to the main looper. WebView
 * runs these methods on a background thread, so the handler moves the work onto the UI thread.
 * JsMessageHandler then switches on the message code and calls SdkManager.GZYX.
 */
package com.melrolor.sdk.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.melrolor.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class JsBridge {

    /**
     * One handler is created per bridge. All exposed methods post through it, so messages are
     * handled in the order JavaScript sent them.
     */
    private JsMessageHandler messageHandler;

    public JsBridge() {
        messageHandler = new JsMessageHandler();
    }

    /**
     * web事件回调
     *
     * @param order_id  订单号
     * @param total_fee 总金额
     * @param pay_type  支付类型
     * @param currency  币种
     * @param step      步骤
     */
    @JavascriptInterface
    public void payNotifyRy(String order_id, String total_fee, String pay_type, String currency, String step) {
        // The five strings travel as one map in message.obj. Keys match the parameter names, and
        // null arguments are stored as null values.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("order_id", order_id);
        paramMap.put("total_fee", total_fee);
        paramMap.put("pay_type", pay_type);
        paramMap.put("currency", currency);
        paramMap.put("step", step);

        // Message.obtain() leaves the target unset. sendMessage assigns messageHandler as the
        // target, so this works the same as obtainMessage().
        Message message = Message.obtain();
        message.what = JS_MESSAGE_PAY_RY;
        message.obj = paramMap;
        messageHandler.sendMessage(message);
    }

    /**
     * 关闭web页面操作
     */
    @JavascriptInterface
    public void closeWindow() {
        // No payload is needed; the code alone selects the action.
        Message message = messageHandler.obtainMessage();
        message.what = JS_MESSAGE_CLOSE_WINDOW;
        messageHandler.sendMessage(message);
    }

    /**
     * 打开网页
     */
    @JavascriptInterface
    public void openUrl(String url) {
        Logger.log("调用了openUrl==" + url);
        Message message = messageHandler.obtainMessage();
        // The URL rides in obj.
        message.obj = url;
        message.what = JS_MESSAGE_OPEN_URL;
        messageHandler.sendMessage(message);
    }

    /**
     * 设置徽章
     */
    @JavascriptInterface
    public void setBadge(int badge) {
        Logger.log("调用了setBadge==" + badge);
        Message message = messageHandler.obtainMessage();
        // The int is autoboxed to an Integer here and unboxed by the (int) cast in handleMessage.
        message.obj = badge;
        message.what = JS_MESSAGE_BADGE;
        messageHandler.sendMessage(message);
    }

    /**
     * 切换账号
     */
    @JavascriptInterface
    public void switchAccount() {
        Logger.log("调用了switchAccount==");
        Message message = messageHandler.obtainMessage();
        message.what = JS_MESSAGE_SWITCH_ACCOUNT;
        messageHandler.sendMessage(message);
    }

    /**
     * app支付宝支付
     */
    @JavascriptInterface
    public void payAlipay(String orderInfo) {
        Logger.log("调用了支付宝支付==" + orderInfo);
        Message message = messageHandler.obtainMessage();
        message.what = JS_MESSAGE_PAY_ALIPAY;
        message.obj = orderInfo;
        messageHandler.sendMessage(message);
    }

    /**
     * app微信支付
     */
    @JavascriptInterface
    public void payWx(String orderInfo) {
        Logger.log("调用了微信支付==" + orderInfo);
        Message message = messageHandler.obtainMessage();
        message.what = JS_MESSAGE_PAY_WX;
        message.obj = orderInfo;
        messageHandler.sendMessage(message);
    }

    /**
     * These are message codes. Each value must be unique, because handleMessage tells actions
     * apart only by msg.what.
     */
    private static final int JS_MESSAGE_CLOSE_WINDOW = 11;
    private static final int JS_MESSAGE_PAY_RY = 12;
    private static final int JS_MESSAGE_SWITCH_ACCOUNT = 13;
    private static final int JS_MESSAGE_OPEN_URL = 14;
    private static final int JS_MESSAGE_PAY_ALIPAY = 16;
    private static final int JS_MESSAGE_PAY_WX = 17;
    private static final int JS_MESSAGE_BADGE = 18;

    /**
     * The class is static, so queued messages keep no reference to the enclosing JsBridge.
     */
    private static class JsMessageHandler extends Handler {

        JsMessageHandler() {
            // Binding to the main looper makes every SdkManager call below run on the UI thread,
            // whichever thread posted the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case JS_MESSAGE_CLOSE_WINDOW:
                    // Closing the page closes every SDK dialog, not only the web one.
                    SdkManager.GZYX.dismissAllDialogs();
                    break;
                case JS_MESSAGE_OPEN_URL:
                    break;
                case JS_MESSAGE_SWITCH_ACCOUNT:
                    // Dialogs are dismissed before the account switch starts, so the switch UI
                    // does not stack on top of the web page.
                    SdkManager.GZYX.dismissAllDialogs();
                    SdkManager.GZYX.switchAccount();
                    break;
                case JS_MESSAGE_PAY_ALIPAY:
                    // This cast assumes obj is the String that payAlipay put in. A null orderInfo
                    // is passed through as null.
                    SdkManager.GZYX.payAlipay((String) msg.obj);
                    break;
                case JS_MESSAGE_PAY_WX:
                    SdkManager.GZYX.payWeiXin((String) msg.obj);
                    break;
                case JS_MESSAGE_BADGE:
                    // The try/catch keeps a bad obj type from crashing the main thread. Any
                    // exception is only printed.
                    try {
                        // Unboxing a null Integer would throw, so a null payload is skipped.
                        if (msg.obj != null) {
                            SdkManager.GZYX.updateBadge((int) msg.obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Codes with no case fall through to the base Handler.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
