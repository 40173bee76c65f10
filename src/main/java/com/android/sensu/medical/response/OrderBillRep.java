/*
 * Response model for invoice header details: data is one OrderBillData record with title, tax
 * number, address and contact fields.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class OrderBillRep extends BaseRep {

    /**
     * 发票抬头
     */
    public OrderBillData data;

    public class OrderBillData implements Serializable {
        public String have_data;//是否有历史数据（1.有 2.无）
        public String title;
        public String number;//纳税人识别号
        public String address;
        public String name;//联系人名字
        public String phone;
    }
}
