/*
 * Response model for the goods home page: its data field groups GoodsItem entries into three
 * separate lists, all sharing one item shape.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 商品首页Rep
 */

public class GoodsIndexRep extends BaseRep {

    public GoodsIndexData data;

    /**
     * Each of the three lists starts as null until assigned, and each is set on its own.
     */
    public class GoodsIndexData implements Serializable {
        public List<GoodsItem> tijian_goods;
        public List<GoodsItem> yiliao_goods;
        public List<GoodsItem> yimei_goods;
    }

    public class GoodsItem implements Serializable {
        public String id;
        public String name;
        public String photo;
        public String sale_price;
        public String market_price;
        public String district_name;
    }

}
