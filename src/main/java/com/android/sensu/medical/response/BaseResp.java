/*
 * Generic envelope holding errCode, errMsg and a data payload of type T.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class BaseResp<T> implements Serializable{

    /**
     * errCode : 0
     * errMsg :
     */
    public String errCode;
    public String errMsg;
    public T data;

}
