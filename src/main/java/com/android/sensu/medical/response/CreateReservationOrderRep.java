/*
 * Response model for a created booking order, holding order number, order id and amount_rel as
 * strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

//创建预约订单
public class CreateReservationOrderRep extends BaseRep {

    public CreateReservationOrderData data;

    public class CreateReservationOrderData implements Serializable {

        public String order_number;
        public String order_id;
        public String amount_rel;
    }
}
