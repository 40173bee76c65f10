/*
 * Response model for insurance options: data wraps an items list of InsuranceItem products with
 * name, company, tag and cost.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 保险问诊Options
 */

public class InsuranceRep extends BaseRep {
    public InsuranceData data;

    public class InsuranceData implements Serializable {
        public List<InsuranceItem> items;
    }

    public class InsuranceItem implements Serializable {
        public String id;
        public String name;
        public String photo;
        public String company;
        public String tag;
        public String cost;
        public String created_at;
    }
}
