/*
 * Wraps PEReport entries under data.items.
 */
package com.android.sensu.medical.response;

import java.util.List;

public class ReportResultRep extends BaseRep {
    public ReportRep data;

    /**
     * This nested ReportRep shadows the package's top-level ReportRep inside this file, and being
     * static it needs no enclosing instance.
     */
    public static class ReportRep {
        public List<PEReport> items;
    }
}
