/*
 * Response model for one physical exam product's detail: ProductDetailData holds the product and
 * reuses PERep's static nested types, and its helpers turn the like and recommend flags, location
 * fields and tags into display values.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */

public class PEDetailRep extends BaseRep {

    public ProductDetailData data;

    public class ProductDetailData implements Serializable {
        public int id;
        public String goods_url;
        public String name;
        public PERep.Districts region;    //城市图片信息 取自cover字段
        public PERep.Districts county;    //国家图片信息 取自cover 字段
        public PERep.ShareInfo share;
        public List<PERep.Districts> districts;   //国家 城市 图片的容器
        public String cover;
        public int like;        //1 已收藏 0 未收藏
        public float advance_payment;
        public float final_payment;
        public List<PERep.Tags> tags;
        public String details;
        public String notice;
        public String policy;
        public String route;
        public String goods_code;
        public int recommend;       //1 热门
        public String cost;
        public float market_price;
        public String sale_price;
        public PERep.Hospital hospital;
        public PERep.Supplier store;
        public ArrayList<String> photos;


        /**
         * Only the exact value 1 counts as liked; 0 or any other int gives false.
         */
        public boolean isLike(){
            return  like == 1 ? true: false;
        }

        /**
         * Same rule for recommend: true only for 1.
         */
        public boolean isRecommend(){
            return  recommend == 1? true:false;
        }


        /**
         * 国家是否显示
         */
        public String getDisplayCountry() {
            // county takes priority over districts; with neither, only the label is returned, with
            // nothing after it.
            if (county != null) {
                return "国家：" + county.name;
            } else if (districts == null || districts.size() == 0) {
                return "国家：";
            } else if (districts.size() == 1) {
                // With one or more districts the country is always element 0, so both remaining
                // branches give the same name.
                return "国家：" + districts.get(0).name;
            } else {
                return "国家：" + districts.get(0).name;
            }
        }

        /**
         * 城市是否显示
         */
        public String getDisplayCity() {
            // region takes priority; otherwise the city falls back to districts, e.g. [A, B] gives
            // element 1, B, while a single entry [A] gives A, reusing the country entry.
            if (region != null) {
                return "地区：" + region.name;
            } else if (districts == null || districts.size() == 0) {
                return "地区：";
            } else if (districts.size() == 1) {
                return "地区：" + districts.get(0).name;
            } else {
                return "地区：" + districts.get(1).name;
            }

        }

        /**
         * 标签组装
         */
        public String[] getTags() {
            // A null tag list yields an empty array; otherwise each tag's name is copied in order,
            // null names included.
            if (tags == null) return new String[0];
            List<String> stringList = new ArrayList<>();
            for (PERep.Tags tag : tags) {
                stringList.add(tag.name);
            }
            return stringList.toArray(new String[stringList.size()]);
        }


    }

}
