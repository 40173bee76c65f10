/*
 * Keeps payment request fields at top level instead of under data.
 */
package com.android.sensu.medical.response;

import com.google.gson.annotations.SerializedName;

public class WechatPayRep extends BaseRep {
    public String appid;
    public String noncestr;
    public String prepayid;
    public String sign;
    /**
     * The JSON key package is a Java keyword, so SerializedName maps it onto mPackage for Gson.
     */
    @SerializedName("package")
    public String mPackage;
    public String partnerid;
    public String timestamp;
}
