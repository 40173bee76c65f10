/*
 * Response model for consultation options: data carries a url string and an items list of
 * InquiryItem records.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 问诊Options
 */

public class InquiryRep extends BaseRep {
    public InquiryData data;

    public class InquiryData implements Serializable {
        public String url;
        public List<InquiryItem> items;
    }

    /**
     * Each item links to an order through order_id.
     */
    public class InquiryItem implements Serializable {
        public String id;
        public String order_id;
        public String username;
        public String status;
        public String phone;
        public String updated_at;
        public String created_at;
    }
}
