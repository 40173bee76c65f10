/*
 * Response model for an order's detection reports: data is an OrderReport whose own data list
 * holds per-person reports, each with a photo list.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 订单检测报告
 */

public class OrderReportRep extends BaseRep {
    public OrderReport data;

    public class OrderReport implements Serializable {
        public String have_paper; //（1 可以 2 名称）
        /**
         * Reading a report goes through data.data, as the inner field has the same name.
         */
        public List<OrderReportData> data;
    }

    public class OrderReportData implements Serializable {
        public String id;
        public String username;
        public String order_id;
        public List<ReportPhoto> photo;
    }

    public class ReportPhoto implements Serializable {
        public String id;      //图片id
        public String photo;   //图片地址
        public String report_id;   //检测报告ID
        public String create_at;
    }
}
