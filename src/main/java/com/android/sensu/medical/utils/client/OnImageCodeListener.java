/*
 * Callback pair: one method takes a failure Throwable, the other an ImageCodeRep result.
 */
package com.android.sensu.medical.utils.client;

import com.android.sensu.medical.response.ImageCodeRep;

public interface OnImageCodeListener {
    public void onApiFailed(Throwable throwable);

    public void onImageCodeSuccess(ImageCodeRep item);
}
