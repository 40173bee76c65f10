/*
 * Response model for a general order's detail: data holds one OrderDetailData record with order,
 * goods and amount fields plus a payments list of Payments records.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情
 */

public class OrderDetailRep extends BaseRep {

    public OrderDetailData data;

    public class OrderDetailData implements Serializable {
        public String id;
        public String order_number;
        public String order_type;
        public String order_status;
        public String order_status_str;
        public String payment_name;
        public String payment_at;
        public String is_review;
        public String created_at;


        public String reservation_at;
        public String order_cancel_date;
        /**
         * Head counts are split into total, men and women, all as strings.
         */
        public String order_count;
        public String order_count_man;
        public String order_count_woman;
        public String order_discount_fee;
        public String order_amount;
        /**
         * Final and advance payments appear twice: these plain fields and the _rel fields further
         * down, each as a separate string.
         */
        public String order_final_payment;
        public String order_advance_payment;
        public String order_amount_rel;

        public String order_final_payment_rel;
        public String order_advance_payment_rel;

        public String have_passport;
        public String goods_name;
        public String goods_photo;
        public String goods_amount; //商品金额字段
        public String goods_price;  //商品金额字段
        public String store_fee;
        public String order_refund_status;
        public String remark;
        /**
         * Each Payments entry refers back to the order through order_id, with its own channel,
         * money and time.
         */
        public List<Payments> payments;
    }

    public class Payments implements Serializable {
        public String id;
        public String order_id;
        public String payment_channel;
        public String payment_money;
        public String payment_at;


    }

}
