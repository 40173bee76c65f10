/*
 * Response model for paid counts, giving physical and video counts as strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

/**
 * 体验问诊 付费次数
 */

public class PayNumRep extends BaseRep {

    public PayNumData data;

    public class PayNumData implements Serializable{
        public String physical_num;
        public String video_num;
    }

}
