/*
 * Response model for package categories as a tree: each ProductCateModel can hold a child list of
 * the same type, and isSelect starts false.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 套餐分类
 */

public class ProductCateRep extends BaseRep {

    public List<ProductCateModel> data;

    public class ProductCateModel implements Serializable{
        public String id;
        public String title;
        public String parent_id;
        public boolean isSelect;
        public List<ProductCateModel> child;


    }

}
