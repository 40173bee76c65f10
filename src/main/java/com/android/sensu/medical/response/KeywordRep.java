/*
 * Response model for keywords; data is a flat list of KeywordData with id, number and keyword
 * strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 关键词rep
 */

public class KeywordRep extends BaseRep {

    public List<KeywordData> data;

    public class KeywordData implements Serializable {
        public String id;
        public String number;
        public String keyword;
    }
}
