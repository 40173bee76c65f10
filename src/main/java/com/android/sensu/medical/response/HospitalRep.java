/*
 * Response model for the hospitals shown on a medical home page: data wraps an items list of
 * HospitalItem summaries.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 医疗首页的医院信息
 */

public class HospitalRep extends BaseRep {


    public HospitalData data;

    /**
     * The list sits one level down, so readers go through data.items rather than data directly.
     */
    public class HospitalData implements Serializable {
        public List<HospitalItem> items;
    }

    public class HospitalItem implements Serializable {
        public String country;
        public String address;
        public String id;
        public String keyword;
        public String main_picture;
        public String name;
        public String tel;
        public String consulting_hours;
    }

}
