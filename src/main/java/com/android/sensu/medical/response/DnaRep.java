/*
 * Gson model for a genetic product list, where data wraps items, each with photo, name, date, cost
 * and id.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

//基因列表
public class DnaRep extends BaseRep {
    public DnaData data;

    public class DnaData implements Serializable{
        public List<DnaItem> items;


    }

    public class DnaItem implements Serializable{

        public String photo;
        public String name;
        public String created_at;
        public String cost;
        public String id;

    }


}
