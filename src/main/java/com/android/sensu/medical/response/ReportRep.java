/*
 * Lists report entries directly in data, with no items wrapper, each giving order number, order
 * type, goods and hospital names and reservation time as strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class ReportRep extends BaseRep {
    public List<ReportData> data;

    public class ReportData implements Serializable {
        public String id;
        public String order_number;
        public String order_type;
        public String goods_name;
        public String hospital_name;
        public String reservation_at;
    }
}
