/*
 * Response model for hot recommendations; each HotRecommendDate entry pairs a photo with a
 * product_id and a type string.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 热门推荐
 */

public class HotRecommendRep extends BaseRep {

    public List<HotRecommendDate> data;

    public class HotRecommendDate implements Serializable {
        public String photo;
        public String product_id;
        public String type;
    }
}
