package com.android.sensu.medical.response;

import com.android.sensu.medical.view.pop.PopupTwoMenu;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A two-level list: countries with their cities (v3/district/index), or exam categories with
 * their sub-categories (v3/check-category/list).
 */
public class MainAndSubRep extends BaseRep {

    public List<Item> data;

    public static class Item implements PopupTwoMenu.PopupTwoData<Item> {

        private int id;
        private String name;
        /**
         * Null or empty for a leaf.
         */
        @SerializedName(value = "subList", alternate = {"sub", "child", "children"})
        private List<Item> subList;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public List<Item> getSubList() {
            return subList;
        }
    }
}
