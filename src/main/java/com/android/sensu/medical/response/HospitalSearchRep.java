/*
 * Response model for hospital search filters: a two-level list where each HospitalSearchData entry
 * holds its own child entries.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 医院搜索Rep
 */

public class HospitalSearchRep extends BaseRep {

    public List<HospitalSearchData> data;

    public class HospitalSearchData implements Serializable {
        public String id;
        public String title;
        /**
         * mIsSelect is a boolean, unlike the string fields beside it, and stays false until set.
         */
        public boolean mIsSelect;
        public List<HospitalSearchChild> child;
    }

    public class HospitalSearchChild implements Serializable {
        public String id;
        public String title;
        public boolean mIsSelect;
    }
}
