/*
 * Response model for a physical exam product list: data wraps an items list of ProductItem
 * summaries with prices, photo, location and store names.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 体检.............
 */

public class ProductRep extends  BaseRep{

    public ProductData data;

    public class ProductData implements Serializable {
        public List<ProductItem> items;
    }

    public class ProductItem implements Serializable {
        public String id;
        public String name;
        public String market_price;
        public String sale_price;
        public String photo;
        public String selling_point;
        public String district_name;
        public String store_user_name;
    }


}
