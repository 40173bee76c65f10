/*
 * Gson model for one genetic order, holding product, price, discount, both addresses, status and
 * review state as strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

//基因订单详情
public class DnaOrderDetailRep extends BaseRep {
    public DnaOrderDetailData data;

    public class DnaOrderDetailData implements Serializable{

        /**
         * The price fields cost, amount and amount_rel are all text, so they need parsing before
         * any arithmetic.
         */
        public String gene_products_cost;
        public String amount_rel;
        public String amount;
        public String refund_number;
        public String gene_photo;
        public String gene_company;
        public String id;
        public String order_number;
        public String gene_products_id;
        public String gene_name;
        public String created_at;
        public String discount_id;
        public String discount_fee;
        public String discount_name;
        public String status;
        public String count;
        /**
         * The user_address fields describe the buyer's address and the store_address fields the
         * store's, each as name, phone and address.
         */
        public String user_address_phone;
        public String user_address_name;
        public String user_address_address;
        public String store_address_address;
        public String store_address_phone;
        public String store_address_name;
        public String is_review;
    }
}
