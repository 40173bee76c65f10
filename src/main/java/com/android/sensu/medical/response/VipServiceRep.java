/*
 * Repeats the end_time, group_id and title fields of VipFeeRep.VipFeeData and adds tips text plus
 * int status and count, which default to 0 when never set.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class VipServiceRep extends BaseRep {
    public VipServiceData data;

    public class VipServiceData implements Serializable {
        public long end_time;
        public String group_id;
        public String title;
        public String tips;
        public String tips_msg;
        public int status;
        public int count;
    }
}
