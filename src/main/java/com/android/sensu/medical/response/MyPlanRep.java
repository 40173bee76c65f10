/*
 * Response model for my plans: data is a flat list of MyPlanData, each naming goods, hospital,
 * order number, order type and reservation time.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 我的方案
 */

public class MyPlanRep extends BaseRep {
    public List<MyPlanData> data;

    public class MyPlanData implements Serializable {
        public String id;
        public String goods_name;
        public String hospital_name;
        public String order_number;
        public String order_type;
        public String reservation_at;
    }

}
