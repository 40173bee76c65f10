/*
 * Flat department list where each entry links to its parent through parent_id rather than nesting.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class DepartmentListRep extends BaseRep {

    public List<DepartmentItem> data;

    public static class DepartmentItem implements Serializable {
        public String id;
        public String parent_id;
        public String title;
        public String hot;
        public String icon;

    }


}
