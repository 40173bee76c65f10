/*
 * Response model for the gene order list: data wraps an items list of OrderDnaItem records.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 基因订单列表
 */

public class OrderDnaListRep extends BaseRep {

    public OrderDnaListData data;

    public class OrderDnaListData implements Serializable {
        public List<OrderDnaItem> items;
    }

    /**
     * amount and amount_rel are separate strings, and count is a string too, so numeric use needs
     * parsing.
     */
    public class OrderDnaItem implements Serializable {
        public String id;
        public String order_number;
        public String amount;
        public String amount_rel;
        public String status;
        public String gene_products_cost;
        public String gene_products_id;
        public String gene_photo;
        public String gene_company;
        public String gene_name;
        public String created_at;
        public String count;
    }
}
