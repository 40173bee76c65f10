/*
 * Describes an available version with a url and release text; is_update and is_default are
 * strings, so callers compare their text.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class VersionRep extends BaseRep {
    public VersionData data;

    public class VersionData implements Serializable {
        public String version;
        public String url;
        public String content;
        public String is_update;
        public String is_default;
    }
}
