/*
 * Response model listing entries with code, name, phone, ids and a report list.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class CheckCodeListRep extends BaseRep {

    public List<CheckCodeListData> data;

    public class CheckCodeListData implements Serializable {


        public String code;
        public String name;
        public String phone;
        public String id;
        public String gene_order_id;
        /**
         * A raw List, so Gson fills it with its default types for whatever JSON values arrive.
         */
        public List report;
    }
}
