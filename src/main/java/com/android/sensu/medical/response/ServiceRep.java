/*
 * Returns two offerings of the same ServiceItem shape, one under video and one under text; each
 * carries its doctor, product link, name, cost, translate value and status as strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class ServiceRep extends BaseRep {
    public ServiceData data;

    public class ServiceData implements Serializable {
        public ServiceItem video;
        public ServiceItem text;
    }

    public class ServiceItem implements Serializable {
        public String id;
        public String main_products_id;
        public String type;
        public String doctor_id;
        public String name;
        public String cost;
        public String translate;
        public String status;
    }
}
