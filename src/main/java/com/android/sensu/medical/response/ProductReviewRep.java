/*
 * Carries a product review list response: data wraps items, and each item pairs one review's order
 * number, score, text and creation time with the User who posted it.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class ProductReviewRep extends BaseRep {

    public ProductReviewData data;

    public class ProductReviewData implements Serializable {
        public List<ProductReviewItem> items;
    }

    public class ProductReviewItem implements Serializable {
        public String order_number;
        public String id;
        /**
         * The score arrives as text, so it must be parsed before comparing or averaging.
         */
        public String score;
        public String content;
        public User user;
        public String created_at;
    }

    public class User implements Serializable {
        public String avatar;
        public String id;
        public String nickname;
    }
}
