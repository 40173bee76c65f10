/*
 * Applies RxTransformer's errCode check, io subscription and main-thread delivery to BaseResp
 * replies by reading their errCode and errMsg fields.
 */
package com.android.sensu.medical.utils.client;

import com.android.sensu.medical.response.BaseResp;

import rx.Observable;

/**
 * RxTransformer's rule for the generic BaseResp envelope.
 */
public class ApiTransformer1 {

    public static <T> Observable.Transformer<BaseResp<T>, BaseResp<T>> create() {
        return observable -> RxTransformer.apply(observable, resp -> resp.errCode, resp -> resp.errMsg);
    }
}
