/*
 * Gson model for the user's coupon list, where data wraps items and each item describes one coupon
 * with its limits.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

//我的优惠券列表
public class CouponRep extends BaseRep {
    public CouponData data;

    //是否可用标识，0有效，1是无效
    public class CouponData implements Serializable{
        public List<CouponItem> items;

    }

    /**
     * Also used by CouponServiceRep, so a field change here changes both responses.
     */
    public class CouponItem implements Serializable{
        public String status;
        public String use_confine_title;
        public String coupon_management_id;
        public String minimum_amount;
        public String id;
        public String discount_fee;
        public String title;
        public String end_use_date;
        public String use_confine;//限制类型1是全部2是仅限医疗项目
        /**
         * Kept as raw text from the server.
         */
        public String desc;

    }


}
