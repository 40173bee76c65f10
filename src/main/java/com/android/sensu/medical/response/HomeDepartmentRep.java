/*
 * Response model whose data is a bare list of DepartmentRep.DepartmentChild entries, reusing that
 * nested type.
 */
package com.android.sensu.medical.response;

import java.util.List;

/**
 * 主页科室
 */

public class HomeDepartmentRep extends BaseRep {

    public List<DepartmentRep.DepartmentChild> data;

}
