/*
 * Response model for one evaluation, holding score, date, content, id and type, all as strings,
 * with score included.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class EvaluationNewRep extends BaseRep {

    /**
     * data : {"score":"5","create_at":"2017-06-15 15:28:52","content":"dsfdsfsdf","id":"15","type":"1"}
     */

    public EvaluationNewData data;

    public class EvaluationNewData implements Serializable{
        public String score;
        public String create_at;
        public String content;
        public String id;
        public String type;
    }
}
