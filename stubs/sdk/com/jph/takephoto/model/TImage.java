// Stand-in for the TakePhoto library (com.jph.takephoto, not served): one picked image.
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    /** The picked file. */
    public String getOriginalPath() {
        return originalPath;
    }

    /** The cropped/scaled copy, or the picked file when nothing was asked for. */
    public String getCompressPath() {
        return compressPath;
    }
}
