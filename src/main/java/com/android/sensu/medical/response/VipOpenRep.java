/*
 * Lists orders under data.items, each with order number, status, name, amount, sale price, count
 * and creation time as strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class VipOpenRep extends BaseRep {
    public VipOpenData data;

    public class VipOpenData implements Serializable {
        public List<VipOpenItem> items;
    }

    public class VipOpenItem implements Serializable {
        public String id;
        public String created_at;
        public String user_id;
        public String order_number;
        public String status;
        public String name;
        /**
         * amount and sale_price are separate strings and need parsing for any price math.
         */
        public String amount;
        public String sale_price;
        public String count;
    }
}
