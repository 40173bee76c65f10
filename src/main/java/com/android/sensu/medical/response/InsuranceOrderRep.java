/*
 * Response model for the insurance order list: data wraps an items list of InsuranceOrderItem
 * summaries.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 保险订单列表 Rep
 */

public class InsuranceOrderRep extends BaseRep {
    public InsuranceOrderData data;

    public class InsuranceOrderData implements Serializable {
        public List<InsuranceOrderItem> items;
    }

    /**
     * Status, amounts and is_review are kept as strings, so checks against them compare text
     * rather than numbers.
     */
    public class InsuranceOrderItem implements Serializable {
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
        public String created_at;
    }
}
