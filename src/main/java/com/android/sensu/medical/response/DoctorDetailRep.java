/*
 * Gson model for one doctor's profile, holding hospital, department, expertise, cost, tags and
 * collection state.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class DoctorDetailRep extends BaseRep {

    public DoctorDetailData data;

    public class DoctorDetailData implements Serializable {
        public String country;
        public String expertise;
        /**
         * The only numeric field, parsed by Gson as a double, while every other field stays a
         * string.
         */
        public double score;
        public String hospital;
        public String name;
        public String research;
        public String avator;
        public String number;
        public String doctor_department_name;
        public String products;
        public String is_free;
        public String cost;
        public String profile;
        public String tips;
        public String job_title;
        public String tag;
        public String euid;
        public String is_collection;//是否收藏，1已收藏，0未收藏
        public String id;
    }
}
