/*
 * Response model for the physical exam package list: ProductData wraps ProductItem entries, each
 * with display helpers for a hot flag, a country/city address string and tag names. The share,
 * supplier, tag, location and hospital types are static nested classes, so PEDetailRep can reuse
 * them without a PERep instance.
 */
package com.android.sensu.medical.response;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 体检套餐Req
 */

public class PERep extends BaseRep {

    public ProductData data;

    public class ProductData implements Serializable {
        public List<ProductItem> items;
    }

    public class ProductItem implements Serializable {
        public int recommend;
        public int id;
        public String market_price;
        public String selling_point;
        public List<Districts> districts;   //国家 城市 图片的容器
        public ShareInfo share;
        public Supplier supplier;           //廠商信息
        public List<Tags> tags;
        public String cover;
        public Hospital hospital;
        public String name;
        public Districts region;    //城市图片信息 取自cover字段
        public Districts county;    //国家图片信息 取自cover 字段
        public String sale_price;


        /**
         * True only when recommend equals 1.
         */
        public boolean isHot(){
            return recommend == 1 ? true : false;
        }


        /**
         * 国家和城市组合
         */
        public String getDisplayAddress() {
            // Builds country/city, dropping the slash when one side is null or empty; e.g. county
            // null, region null and districts [A, B] gives A/B, while [A] gives A.
            String country = "";
            if (county != null) {                   // 取类型字段确认国家
                country = county.name;
            } else if (districts != null && districts.size() >= 1) {   // 结果数组对应下标取国家
                country = districts.get(0).name;
            }
            String city = "";
            if (region != null) {                   //取类型字段确认城市
                city = region.name;
            } else if (districts != null && districts.size() == 2) {
                city = districts.get(1).name;
            }
            // TextUtils.isEmpty treats null names as empty too; when both sides are empty the
            // result is the empty city string.
            if (TextUtils.isEmpty(country)) {
                return city;
            } else if (TextUtils.isEmpty(city)) {
                return country;
            } else {
                return country + "/" + city;
            }
        }


        /**
         * 标签组装
         */
        public String[] getTags() {
            // A null tag list gives an empty array; names are copied in list order, and a null
            // name is kept as a null element.
            if (tags == null) return new String[0];
            List<String> stringList = new ArrayList<>();
            for (Tags tag : tags) {
                stringList.add(tag.name);
            }
            return stringList.toArray(new String[stringList.size()]);
        }
    }

    //分享
    public static class ShareInfo implements  Serializable{
        /**
         * Fields are private with plain getters and setters, unlike the public fields used
         * elsewhere in this file.
         */
        private String title;
        private String description;
        private String imageUrl;
        private String link;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    public static class Supplier implements Serializable{
        public String euid;
        public String group_id;
        public String id;
        public String name;
    }

    public static class Tags implements Serializable{
        public String name;
        public String id;
    }

    /**
     * Districts serves both as a list element and as the single region and county values.
     */
    public static class Districts implements Serializable{
        public String id;
        public String name;
    }

    public static class Hospital implements Serializable {
        public String id;
        public String name;
    }

}
