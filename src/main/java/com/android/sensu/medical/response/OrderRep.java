/*
 * Response model for the order list: data wraps an items list of OrderItem summaries.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 订单rep
 */

public class OrderRep extends BaseRep {

    public OrderData data;

    public class OrderData implements Serializable {
        public List<OrderItem> items;
    }

    public class OrderItem implements Serializable {
        public String id;
        public String order_number;
        public String order_type;
        public String order_status;
        public String order_status_str;
        public String order_discount_fee;
        public String order_amount;
        public String order_amount_rel;
        public String have_passport;
        public String goods_name;
        public String goods_photo;
        public String reservation_at;
        /**
         * The creation time is named create_at here, not created_at as in OrderDetailRep.
         */
        public String create_at;
        public String order_count;
        public String is_review;    //已评价
        public String evaluation;
        /**
         * is_select is a boolean, unlike the string fields around it, and starts false until set.
         */
        public boolean is_select; //用于删除订单
    }

}
