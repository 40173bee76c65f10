/*
 * Carries a group id, title and end_time in data; end_time is a long, so it stays 0 when never
 * set.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class VipFeeRep extends BaseRep {
    public VipFeeData data;

    public class VipFeeData implements Serializable {
        public long end_time;
        public String group_id;
        public String title;
    }
}
