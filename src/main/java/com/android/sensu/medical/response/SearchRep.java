/*
 * Groups search hits into three lists that reuse the item types of ProductRep, HospitalRep and
 * DoctorRep, so one result holds goods, hospitals and doctors side by side.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class SearchRep extends BaseRep {
    public SearchData data;

    public class SearchData implements Serializable {
        public List<ProductRep.ProductItem> goods;
        public List<HospitalRep.HospitalItem> hospital;
        public List<DoctorRep.DoctorItem> doctor;
    }
}
