/*
 * Response model whose data carries a url and an id as strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class AskDoctorRep extends BaseRep {

   public AskDoctorData data;

    public class AskDoctorData implements Serializable {
         public String url;
         public String id;
    }
}
