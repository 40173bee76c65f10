/*
 * Response model for one genetic product, whose data holds photo, ids, cost, name and description
 * as strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

//基因列表详情
public class DnaDetailRep extends BaseRep {
    public DnaDetailData data;

    public class DnaDetailData implements Serializable{

        public String photo;
        public String euid;
        public String cost;
        public String main_products_id;
        public String name;
        public String id;
        public String desc;
    }
}
