/*
 * Response model for one insurance order's detail, a single flat record of order, product, insured
 * and discount fields.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

/**
 * 保险订单详情
 */

public class InsuranceOrderDetailRep extends BaseRep {

    public InsuranceOrderDetailData data;

    /**
     * Contains every field of InsuranceOrderRep.InsuranceOrderItem plus discount_fee,
     * insured_name, coverage_cost, discount_id and discount_name.
     */
    public class InsuranceOrderDetailData implements Serializable {
       public String id;
       public String report;
       public String order_number;
       public String status;
       public String amount;
       public String amount_rel;
       public String is_review;
       public String insurance_products_price_cost;
       public String insurance_products_name;
       public String insurance_products_photo;
       public String insurance_company;
       public String insurance_products_tag;
       public String discount_fee;
       public String created_at;
       public String insured_name;
       public String coverage_cost;
       public String discount_id;
       public String discount_name;
    }
}
