/*
 * Response model returned on creating an order: ids, amounts and a payment flag.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

/**
 * 创建预约/问诊/保险订单
 */

public class OrderCreateRep extends BaseRep {

    public OrderCreateData data;

    public class OrderCreateData implements Serializable {
        public String order_id;
        public String order_number;
        public String pay_money;
        public String is_need_pay;//1 需要提交支付 2 已经支付完成
        public String money_pay; //减免金额

        /**
         * As an int, an unset order_type reads as 0, which matches none of the listed types.
         */
        public int order_type;//订单类型 2 预约 3 问诊 4保险 5 检测
    }

}
