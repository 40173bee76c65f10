/*
 * Returns one number and key pair in data, both as strings, with no list wrapper.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class ReservationVideoRep extends BaseRep {
    public ReservationVideoData data;

    public class ReservationVideoData implements Serializable {
        public String number;
        public String key;
    }
}
