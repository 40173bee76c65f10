/*
 * Response model for hot search terms, each entry carrying only its content string.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 热门搜索
 */

public class HotKeywordRep extends BaseRep {

    public List<HotKeywordData> data;

    public class HotKeywordData implements Serializable {
        public String content;
    }

}
