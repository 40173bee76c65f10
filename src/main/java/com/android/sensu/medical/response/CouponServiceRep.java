/*
 * The same coupon items as CouponRep, but data is the list itself, not wrapped in items.
 */
package com.android.sensu.medical.response;

import java.util.List;

//我的优惠券列表
public class CouponServiceRep extends BaseRep {
    public List<CouponRep.CouponItem> data;
}
