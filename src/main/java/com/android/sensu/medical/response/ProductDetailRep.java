/*
 * Response model for an experience consultation product's detail: data holds the product fields
 * plus a journey list of days, each with JourneyItem entries.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 体验会诊Rep
 */

public class  ProductDetailRep extends BaseRep {

    public ProductDetailData data;

    public class ProductDetailData implements Serializable {
        public String photo;
        public String id;
        public String name;
        public String euid;
        public String category_id;
        public String selling_point;
        public String cost;
        public String sale_price;
        public String store_user_name;
        /**
         * photos is declared as ArrayList rather than List, so only that implementation can be
         * assigned.
         */
        public ArrayList<String> photos;
        public String details;
        /**
         * is_like here is a string, unlike the int like flag in PEDetailRep.
         */
        public String is_like;
        public String advance_payment;
        public String final_payment;
        public String show_sex;
        public String route;
        public String notice;
        public String goods_code;
        public String main_products_id;
        public List<JourneyData> journey;
    }

    public class JourneyData implements Serializable {
        public String day;
        public String title;
        public List<JourneyItem> items;
    }

    /**
     * This JourneyItem uses order_journey_id and adds category_id, unlike
     * OrderJourneyRep.JourneyItem, which has journey_id.
     */
    public class JourneyItem implements Serializable {
        public String order_journey_id;
        public String category_id;
        public String category_name;
        public String category_icon;
        public String desc;
        public String title;
        public String tips;
    }
}
