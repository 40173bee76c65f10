/*
 * Generic response envelope with an error code, a message and a typed data payload.
 */
package com.android.sensu.medical.resp;

import java.io.Serializable;

public class BaseRep<T> implements Serializable {

    public String errCode;
    public String errMsg;
    public T data;

}
