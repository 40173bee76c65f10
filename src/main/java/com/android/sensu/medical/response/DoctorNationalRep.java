/*
 * Response model listing entries with id and title, and Gson skips any keys that have no matching
 * field.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class DoctorNationalRep extends BaseRep {


    /**
     * data : [{"created_at":"2017-06-13 10:09:12","id":"1","title":"北京"}]
     */

    public List<DoctorNationalData> data;

    public static class DoctorNationalData implements Serializable {

        public String id;
        public String title;

    }
}
