/*
 * Response model for a consultation order's detail: data pairs an InquiryOrderDetail order record
 * with the Patient it concerns.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 问诊订单详情
 */

public class InquiryOrderDetailRep extends BaseRep {

    public InquiryOrderDetailData data;

    public class InquiryOrderDetailData implements Serializable {
        public InquiryOrderDetail order;
        public Patient patient;
    }

    /**
     * Money fields (amount, amount_rel, discount_fee) and times are strings, so any arithmetic or
     * date handling needs parsing first.
     */
    public class InquiryOrderDetail implements Serializable {
        public String id;
        public String order_number;
        public String status;
        public String amount;
        public String amount_rel;
        public String is_review;
        public String rel_doctor_name;
        public String discount_fee;
        public String created_at;
        public String rel_products_title;
        public String end_time;
        public String start_time;
        public String rongcloud_group_id;
        public String products_type;
        public String discount_id;
        public String discount_name;
        public String handle_status;//订单处理状态
    }

    public class Patient implements Serializable {
        public String id;
        public String name;
        public String sex;
        public String age;
        public String symptoms;
        /**
         * Image references arrive as a list of strings; the list is null until assigned.
         */
        public List<String> images;
    }

}
