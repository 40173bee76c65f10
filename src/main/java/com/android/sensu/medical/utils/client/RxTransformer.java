package com.android.sensu.medical.utils.client;

import com.android.sensu.medical.response.BaseRep;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Runs a request on the io scheduler and delivers on the main thread. A reply whose errCode is not
 * "0" arrives as an ApiException(errCode, errMsg) in onError, so onSuccess only sees successes.
 */
public class RxTransformer<T extends BaseRep> implements Observable.Transformer<T, T> {

    @Override
    public Observable<T> call(Observable<T> observable) {
        return apply(observable, rep -> rep.errCode, rep -> rep.errMsg);
    }

    /**
     * The rule above for any reply type, given how to read its errCode and errMsg.
     */
    static <R> Observable<R> apply(Observable<R> observable, Func1<R, String> code, Func1<R, String> msg) {
        return observable
                .map(rep -> {
                    String errCode = code.call(rep);
                    if (!"0".equals(errCode)) {
                        throw new ApiException(errCode == null ? "" : errCode, msg.call(rep));
                    }
                    return rep;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
