/*
 * Holds the region response in a static field that initData overwrites on each call.
 */
package com.android.sensu.medical.manager;

import com.android.sensu.medical.response.RegionRep;

public class RegionManager {
    public static RegionRep sRegionRep;

    public static void initData(RegionRep rep) {
        sRegionRep = rep;
    }
}
