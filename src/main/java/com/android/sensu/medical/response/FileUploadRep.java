/*
 * Response model whose data holds the url returned for an uploaded file.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class FileUploadRep extends BaseRep {

    public FileUploadData data;

    public class FileUploadData implements Serializable{
        public String url;
    }
}
