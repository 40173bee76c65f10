/*
 * Response model for one hospital's detail: data holds a single HospitalDetailData whose fields
 * are all strings, including flags and timestamps such as status, created_at and is_collection.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

/**
 * 医院详情
 */

public class HospitalDetailRep extends BaseRep {

    public HospitalDetailData data;

    /**
     * Numeric-looking values like hot, status and is_collection stay strings, so callers compare
     * or parse them as text.
     */
    public class HospitalDetailData implements Serializable {
        public String address;
        public String consulting_hours;
        public String content;
        public String country;
        public String hot;
        public String keyword;
        public String little_picture;
        public String main_picture;
        public String name;
        public String tel;
        public String id;
        public String admin_id;
        public String brief;
        public String created_at;
        public String created_id;
        public String region;
        public String status;
        public String updated_at;
        public String updated_id;
        public String euid;
        public String group_id;
        public String is_collection;
    }
}
