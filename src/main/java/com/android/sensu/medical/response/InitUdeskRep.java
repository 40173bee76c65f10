/*
 * Response model for initializing Udesk, returning a timestamp, a uuid and a sign, all as strings.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

/**
 * 初始化Udesk
 */

public class InitUdeskRep extends BaseRep {
    public InitUdeskData data;

    public class InitUdeskData implements Serializable {
        public String timestamp;
        public String uuid;
        public String sign;
    }
}
