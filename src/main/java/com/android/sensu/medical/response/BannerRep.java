/*
 * Response model whose data is an ArrayList of banners, each with an id, channel fields, url and
 * photo.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * banner获取
 */
public class BannerRep extends BaseRep {
    public ArrayList<BannerData> data;

    public class BannerData implements Serializable {

        public String id;
        public String channel_id;
        public String url;
        public String photo;
        public String channel;
    }
}
