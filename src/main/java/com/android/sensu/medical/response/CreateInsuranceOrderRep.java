/*
 * Response model for a created order whose data gives order number, order id and amount_rel as
 * strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

//保险订单创建
public class CreateInsuranceOrderRep extends BaseRep  {

    public CreateInsuranceOrderData data;

    public class CreateInsuranceOrderData implements Serializable {

        public String order_number;
        public String order_id;
        public String amount_rel;
    }
}
