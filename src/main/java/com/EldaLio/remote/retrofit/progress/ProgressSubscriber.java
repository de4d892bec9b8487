/*
 * Subscriber that shows a progress dialog on an activity while its request runs (when asked to)
 * and hands the result or the error message to its listener.
 */
package com.EldaLio.remote.retrofit.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import rx.Subscriber;

public class ProgressSubscriber<T> extends Subscriber<T> {
    private final boolean showProgress;
    private final Context context;
    private final SubscriberOnNextListener<T> listener;
    private ProgressDialog dialog;

    public ProgressSubscriber(boolean showProgress, Context context, SubscriberOnNextListener<T> listener) {
        this.showProgress = showProgress;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = ProgressDialog.show(context, null, "loading...", true, false);
        }
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        listener.onError(e.getMessage());
    }

    @Override
    public void onNext(T t) {
        listener.onNext(t);
    }
}
