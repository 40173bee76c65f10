/*
 * Callback interface that hands a FileUploadRep item to its implementer.
 */
package com.android.sensu.medical.utils.client;

import com.android.sensu.medical.response.FileUploadRep;

public interface OnFileUploadListener {
    public void onFileUpload(FileUploadRep item);
}
