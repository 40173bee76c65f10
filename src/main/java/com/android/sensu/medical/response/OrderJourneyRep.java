/*
 * Response model for an order's itinerary: data holds a journey list of days, each with a title
 * and its JourneyItem entries.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class OrderJourneyRep extends BaseRep {

    public OrderJourneyData data;

    public class OrderJourneyData implements Serializable {
        public List<Journey> journey;
    }

    public class Journey implements Serializable {
        public String day;
        public String title;
        public List<JourneyItem> items;
    }

    /**
     * Items point to their day through journey_id.
     */
    public class JourneyItem implements Serializable {
        public String journey_id;
        public String category_name;
        public String category_icon;
        public String desc;
        public String title;
        public String tips;
    }

}
