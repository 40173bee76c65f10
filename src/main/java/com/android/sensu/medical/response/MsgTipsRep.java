/*
 * Response model for notification messages; data is a list of MsgTipsData, each tied to an order
 * and category and carrying an is_read string.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

/**
 * 消息通知RED
 */

public class MsgTipsRep extends BaseRep {

    public List<MsgTipsData> data;

    public class MsgTipsData implements Serializable {
        public String id;
        public String order_id;
        public String category_id;
        public String type;
        public String created_at;
        public String title;
        public String message;
        public String is_read;
    }
}
