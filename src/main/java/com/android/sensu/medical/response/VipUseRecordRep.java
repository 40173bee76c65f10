/*
 * Lists usage records under data.items; each record nests a GroupData and a DoctorData alongside
 * its own status, order number and doctor id.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class VipUseRecordRep extends BaseRep {
    public VipUseRecordData data;

    public class VipUseRecordData implements Serializable {
        public List<VipUseRecordItem> items;
    }

    public class VipUseRecordItem implements Serializable {
        public String id;
        public String created_at;
        /**
         * GroupData holds both groupId and id, and carries its own order_number alongside the
         * record's.
         */
        public GroupData group;
        public DoctorData doctor;
        public String status;
        public String order_number;
        public String doctor_id;
    }

    public class DoctorData implements Serializable {
        public String id;
        /**
         * The field is spelled avator, the same spelling ReservationOrderItem uses for
         * rel_doctor_avator.
         */
        public String avator;
        public String name;
    }

    public class GroupData implements Serializable {
        public String groupId;
        public String id;
        public String name;
        public String order_number;
    }
}
