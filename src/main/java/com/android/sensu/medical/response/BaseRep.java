/*
 * Shared errCode and errMsg fields, where isSuccess is true only for "0" and false for null.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class BaseRep implements Serializable{

    /**
     * errCode : 0
     * errMsg :
     */
    public String errCode;
    public String errMsg;

    public boolean isSuccess(){
        return  "0".equals(errCode);
    }

}
