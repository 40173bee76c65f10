/*
 * Gson model for a paged doctor list, where data wraps items with profile, cost and booking count.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

 /**
 * 医生列表
 */
public class DoctorRep extends BaseRep {
    public DoctorData data;

    public class DoctorData implements Serializable {
        public List<DoctorItem> items;

    }

    public class DoctorItem implements Serializable {


        public String avator;
        public String hospital;
        public String name;
        public String id;
        public String job_title;
        public String tag;
        public String cost;
        public String expertise;//擅长冶疗领域
        public String country;
        public String number;//预约过的人数
        public String doctor_department_name;
        public String products;
        /**
         * A double, unlike the string fields beside it, so Gson needs a JSON number or numeric
         * string here.
         */
        public double score;
    }

}
