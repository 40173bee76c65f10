/*
 * Response model for a created order with order number, order id and amount_rel strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class CreateOrderRep extends BaseRep {

    public CreateOrderData data;

    public class CreateOrderData implements Serializable {

        public String order_number;
        public String order_id;
        public String amount_rel;
    }
}
