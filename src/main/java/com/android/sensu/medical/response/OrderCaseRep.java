/*
 * Response model for comprehensive reply case records, a flat list of entries with id, title and
 * photo.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 综合回复病历
 */

public class OrderCaseRep extends BaseRep {

    public List<OrderCaseData> data;

    public class OrderCaseData implements Serializable {
        public String id;
        public String title;
        public String photo;
    }

}
