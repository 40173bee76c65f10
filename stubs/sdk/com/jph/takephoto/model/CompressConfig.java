// Stand-in for the TakePhoto library (com.jph.takephoto, not served): the longest side a picked image is scaled to.
package com.jph.takephoto.model;

import java.io.Serializable;

public class CompressConfig implements Serializable {
    private final int maxPixel;

    public CompressConfig(int maxPixel) {
        this.maxPixel = maxPixel;
    }

    public int getMaxPixel() {
        return maxPixel;
    }
}
