/*
 * Response model for passport images, a list of entries each pairing an id with an img string.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 护照
 */

public class PassportRep extends BaseRep {

    public List<PassportImg> data;

    public class PassportImg implements Serializable {
        public String id;
        public String img;
    }
}
