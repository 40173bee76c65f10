/*
 * Response model for a consultation's evaluation status: separate scores and comments for the
 * doctor and for the guide, plus the doctor_id.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

/**
 * 问诊评价状态
 */

public class InquiryEvaluateRep extends BaseRep {

    public InquiryEvaluateData data;

    public class InquiryEvaluateData implements Serializable {
        public String doctor_service_score;
        public String doctor_profession_score;
        public String doctor_comment;
        public String guide_satisfaction_score;
        public String guide_profession_score;
        public String guide_timeliness_score;
        public String guide_comment;
        public String doctor_id;
    }
}
