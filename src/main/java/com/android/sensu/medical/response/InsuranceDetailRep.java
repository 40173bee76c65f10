/*
 * Response model for one insurance product's detail: data holds the product fields plus a
 * cost_list of CostList price options.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 保险详情
 */

public class InsuranceDetailRep extends BaseRep {

    public InsuranceDetailData data;

    public class InsuranceDetailData implements Serializable {
        public String id;
        public String photo;
        public String name;
        public String tag;
        public String cost;
        public String company;
        public String desc;
        public String euid;
        public String clause_id;
        public String claim_id;
        public String notice_id;
        public String main_products_id;
        public List<CostList> cost_list;
    }

    /**
     * Each option points back to its product through insurance_products_id and has its own cost
     * and desc.
     */
    public class CostList implements Serializable {
        public String insurance_products_id;
        public String id;
        public String cost;
        public String desc;
    }
}
