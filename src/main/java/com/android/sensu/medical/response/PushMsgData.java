/*
 * Three string fields, type, order_id and category_id, standing alone rather than under a BaseRep
 * wrapper.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;

public class PushMsgData implements Serializable {
    public String type;
    public String order_id;
    public String category_id;
}
