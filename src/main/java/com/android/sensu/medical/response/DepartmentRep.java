/*
 * Gson model for departments, where data holds a hot list and a tree of parents with their
 * children.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

//寻找科室列表
public class DepartmentRep extends BaseRep {
    public DepartmentData data;

    public class DepartmentData implements Serializable{
        public List<DepartmentChild> hot;
        public List<DepartmentParent> list;


    }
    /**
     * Each parent carries its children in child, and hot entries reuse DepartmentChild.
     */
    public class DepartmentParent implements Serializable{
        public String id;
        public String parent_id;
        public String title;
        public String hot;
        public String icon;
        public List<DepartmentChild> child;

    }
    /**
     * Same fields as a parent but without a child list, so the tree is two levels deep.
     */
    public class DepartmentChild implements Serializable{
        public String id;
        public String parent_id;
        public String title;
        public String hot;
        public String icon;

    }

}
