/*
 * Gson model for coupons applicable to a product, where data is a plain list rather than a paged
 * items wrapper.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class CouponProductRep extends  BaseRep {


    /**
     * data : [{"status":"0","use_confine_title":"限医疗项目","coupon_management_id":"1","minimum_amount":"100","id":"1","discount_fee":"30","title":"满100立减30优惠券","end_use_date":"2017-12-22 10:32:21","use_confine":"2","desc":"描述"}]
     */

    public List<CouponProductData> data;

    /**
     * Amounts, ids, status and the end date are all strings, so minimum_amount and discount_fee
     * must be parsed before any arithmetic on them.
     */
    public class CouponProductData implements Serializable {

        public String status;
        public String use_confine_title;
        public String coupon_management_id;
        public String minimum_amount;
        public String id;
        public String discount_fee;
        public String title;
        public String end_use_date;
        public String use_confine;
        public String desc;
    }



}
