/*
 * Returns one count and name pair in data, matching the shape of UserRep.CardInfo.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class VipInfoRep extends BaseRep {
    public VipInfoData data;

    public class VipInfoData implements Serializable {
        public String count;
        public String name;
    }
}
