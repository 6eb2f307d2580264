/*
 * Subclasses supply the call in onNext and a key that names the request.
 */
package com.bytedance.novel.data.request;

import com.bytedance.novel.data.net.HttpClient;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import unnamed.ServiceLocator;

/**
 * A request to the content server: onNext sends it for a parameter and gives the answer (or the
 * error) to the emitter; asyncRun runs it when the returned Single is subscribed.
 */
public abstract class RequestBase<P, R> {

    public abstract String getKey();

    public abstract void onNext(P param, SingleEmitter<? super R> observer);

    /**
     * Reads HttpClient's client anew each time, so the current host is used.
     */
    public ServiceLocator getRetrofit() {
        return HttpClient.getInstance().getClient();
    }

    /**
     * Nothing is sent until subscription, and each subscription calls onNext again, so subscribing
     * twice sends two requests.
     */
    public Single<R> asyncRun(final P param) {
        return Single.create(new SingleOnSubscribe<R>() {
            @Override
            public void subscribe(SingleEmitter<R> emitter) {
                onNext(param, emitter);
            }
        });
    }
}
