/*
 * Gson model for an address list response, with errCode and errMsg from the base class and data as
 * a list of address entries.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class AddressRep extends BaseRep {
   public List<AddressData> data;

   /**
    * Every field is a string, the ids and is_default included, so a caller must parse them before
    * using them as numbers.
    */
   public class AddressData implements Serializable {
        public String city_id;
        public String id;
        public String is_default;
        public String name;
        public String phone;
        public String province;
        public String city;
        public String region_id;
        public String address;
        public String province_id;
        public String region;

    }
}
