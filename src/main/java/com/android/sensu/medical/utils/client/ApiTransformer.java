/*
 * Lets callers write compose(ApiTransformer.create()) with the type inferred, getting a new
 * RxTransformer on each call.
 */
package com.android.sensu.medical.utils.client;

import com.android.sensu.medical.response.BaseRep;

import rx.Observable;

/**
 * RxTransformer through a factory method.
 */
public class ApiTransformer {

    public static <T extends BaseRep> Observable.Transformer<T, T> create() {
        return new RxTransformer<>();
    }
}
