/*
 * Holds reservation orders under data.items; each item carries doctor, product and time fields,
 * two status strings, a review flag and a group id, all kept as text.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class ReservationOrderRep extends BaseRep {
    public ReservationOrderData data;

    public class ReservationOrderData implements Serializable {
        public List<ReservationOrderItem> items;
    }

    public class ReservationOrderItem implements Serializable {
        public String id;
        public String doctor_id;
        public String products_type;
        public String start_time;
        public String order_number;
        public String status;
        public String handle_status;
        /**
         * amount and amount_rel are separate strings, so any arithmetic on them needs parsing
         * first.
         */
        public String amount;
        public String amount_rel;
        public String rel_doctor_avator;
        public String rel_doctor_name;
        public String rel_products_title;
        public String user_id;
        public String end_time;
        /**
         * is_review is a string, not a boolean, so callers compare its text.
         */
        public String is_review;
        public String rongcloud_group_id;
    }
}
