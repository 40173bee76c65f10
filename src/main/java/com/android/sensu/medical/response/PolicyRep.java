/*
 * Response model for one insurance policy's detail, carrying clause_id, notice_id and claim_id
 * references alongside product, insured and report fields.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

/**
 * 保单详情
 */

public class PolicyRep extends BaseRep {
    public PolicyData data;

    public class PolicyData implements Serializable {
        public String id;
        public String clause_id;
        public String notice_id;
        public String claim_id;
        public String report;
        public String insurance_products_price_cost;
        public String insurance_products_name;
        public String insurance_company;
        public String insurance_products_phone;
        public String report_number; //报案号
        public String insured_name;
        public String coverage_cost;//保障额度
        /**
         * The report window is given as separate start and end strings.
         */
        public String report_start_time;
        public String report_end_time;
    }
}
