/*
 * Response model whose data lists days, each with its own list of time strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 预约时间段
 */
public class AppointTimeRep extends  BaseRep {
    public   List<AppointTimeData> data;

    public class AppointTimeData implements Serializable {

       public String day;
       public List<String> time;
    }
}
