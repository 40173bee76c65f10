/*
 * Response model for collected packages: data wraps an items list of ProductCollectItem summaries
 * with prices, photo, category and store fields.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 套餐收藏
 */

public class ProductCollectRep extends BaseRep {
    public ProductCollectData data;

    public class ProductCollectData implements Serializable {

        public List<ProductCollectItem> items;
    }

    /**
     * Both prices are strings, so comparing them needs parsing first.
     */
    public class ProductCollectItem implements Serializable {
        public String id;
        public String name;
        public String market_price;
        public String sale_price;
        public String photo;
        public String district_id;
        public String category_id;
        public String storeuser_id;
        public String store_user_name;
        public String selling_point;
    }
}
