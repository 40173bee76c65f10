/*
 * Response model for a detection report listing: data is one order record holding an
 * interrogationBasic list of per-person entries.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 检测报告列表
 */

public class InterrogationRep extends BaseRep {

    public InterrogationData data;

    public class InterrogationData implements Serializable {
        public String id;
        public String order_count;
        public String order_number;
        public String goods_name;
        public String is_hidden; //1隐藏
        public List<InterrogationBasic> interrogationBasic;
    }

    /**
     * Each entry refers to its order through order_id.
     */
    public class InterrogationBasic implements Serializable {
        public String id;
        public String order_id;
        public String name;
        public String sex;//M F
    }

}
