/*
 * Gson model for an order evaluation with status, separate score strings per aspect, a comment and
 * photo URLs.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class EvaluationRep extends BaseRep {

    public EvaluationData data;

    public class EvaluationData implements Serializable{
        public String status;
        public Evaluation evaluation;
        public List<String> photos;
    }

    public class Evaluation implements Serializable{
        public String hospital_score;
        public String comment;
        public String goods_score;
        public String offline_score;
        public String online_score;
    }
}
