/*
 * Response model whose data field is one plain string.
 */
package com.android.sensu.medical.response;

public class AlipayRep extends BaseRep {
    public String data;//支付宝授权信息
}
