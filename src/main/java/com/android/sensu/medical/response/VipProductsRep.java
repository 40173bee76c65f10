/*
 * Lists card products directly in data, with no items wrapper, each carrying its card product id,
 * count, name, sale and market prices and status as strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class VipProductsRep extends BaseRep {

    public List<VipProductsData> data;

    public class VipProductsData implements Serializable {
        public String id;
        public String created_at;
        public String storeuser_id;
        public String card_products_id;
        public String count;
        public String name;
        public String sale_price;
        public String market_price;
        public String status;
    }
}
