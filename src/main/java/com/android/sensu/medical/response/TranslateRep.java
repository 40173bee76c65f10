/*
 * Returns one record in data with type, country, cost and status strings; cost stays text, so any
 * price math needs parsing first.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class TranslateRep extends BaseRep {
    public TranslateData data;

    public class TranslateData implements Serializable {
        public String id;
        public String type;
        public String country;
        public String cost;
        public String status;
    }
}
