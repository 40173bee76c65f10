/*
 * Holds message records under data.items, each with a message, its type, sender, avatar,
 * translation and creation time.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class ReservationRecordRep extends BaseRep {
    public ReservationRecordData data;

    /**
     * Both nested classes are static, so they can be created without a ReservationRecordRep
     * instance.
     */
    public static class ReservationRecordData implements Serializable {
        public List<ReservationRecordItem> items;
    }

    public static class ReservationRecordItem implements Serializable {
        public String id;
        public String created_at;
        public String msg;
        public String msg_avatar;
        public String msg_translate;
        public String msg_type;
        public String msg_sender;
    }
}
