/*
 * Response model for popular hospitals; data is a flat list of HotHospitalData summaries that
 * include a brief text field.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 热门医院
 */

public class HotHospitalRep extends BaseRep {

    public List<HotHospitalData> data;

    public class HotHospitalData implements Serializable {
        public String address;
        public String country;
        public String id;
        public String keyword;
        public String main_picture;
        public String name;
        public String brief;
    }
}
