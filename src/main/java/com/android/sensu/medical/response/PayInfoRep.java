/*
 * Response model for payment info: trade number, subject and total amount, plus an OrderInfo with
 * order number, hospital and reservation time.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

/**
 * 支付信息
 */

public class PayInfoRep extends BaseRep {

    public PayInfoData data;

    public class PayInfoData implements Serializable {
        public String out_trade_no;
        public String subject;
        public String total_amount;
        public OrderInfo order_info;
    }

    public class OrderInfo implements Serializable {
        public String order_number;
        public String hospital_name;
        public String reservation_at;
    }

}
