/*
 * Carries a symptoms text, an advice text and a list of image strings in data, as one record
 * rather than a list.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class SuggestRep extends BaseRep {
    public SuggestData data;

    public class SuggestData implements Serializable {
        public String symptoms;
        public String advice;
        public List<String> images;
    }
}
