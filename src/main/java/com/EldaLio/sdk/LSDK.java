/*
 * The fuse layer's link to the game: FuseSDK sends each result here (0 init, 1001 login with its
 * LoginDao) and the listener the game set receives it on the main thread.
 */
package com.EldaLio.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.EldaLio.common.ExitListener;
import com.EldaLio.common.ExtraDataInfo;
import com.EldaLio.utils.LLog;

public class LSDK {

    public interface ResultListener {
        void onResult(int code, Object data);
    }

    private static final LSDK INSTANCE = new LSDK();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultListener listener;

    public static LSDK getInstance() {
        return INSTANCE;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void send(final int code, final Object data) {
        LLog.e("send " + code + " " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(code, data);
                }
            }
        });
    }

    public static void setExtData(Context context, ExtraDataInfo data) {
        LLog.e("setExtData " + data.getScene_Id() + " role=" + data.getRoleId());
    }

    /**
     * Exit before init: there is no SDK dialog to show, so the game exits at once.
     */
    public void exit(Activity activity, ExitListener listener) {
        listener.ExitSuccess("exit");
        if (activity != null) {
            activity.finish();
        }
    }
}
