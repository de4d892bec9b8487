/*
 * Callback pair to which ProgressSubscriber forwards each value and each error message.
 */
package com.EldaLio.remote.retrofit.progress;

public interface SubscriberOnNextListener<T> {
    void onNext(T t);

    void onError(String message);
}
