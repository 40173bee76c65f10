/*
 * Describes one card order as a flat record implementing Serializable directly, without BaseRep or
 * a data wrapper, so instances can be serialized on their own.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class VipCardOrderRep implements Serializable {
    public String id;
    public String order_number;
    public String storeuser_id;
    public String card_id;
    public String amount;
    public String card_products_id;
    public String devicetype;
    /**
     * sale_price, market_price and amount are strings; parse them before comparing or summing.
     */
    public String sale_price;
    public String market_price;
    public String card_products_price_id;
    public String create_at;
    public String count;
    public String name;
    public String card_products_name;
    public String order_count;
    public String user_id;
    public String user_phone;
}
