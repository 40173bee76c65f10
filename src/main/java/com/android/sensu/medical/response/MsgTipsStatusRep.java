/*
 * Response model for notification status; unread_count is an int, so an unset value reads as 0.
 */
package com.android.sensu.medical.response;

/**
 * 消息通知状态
 */

public class MsgTipsStatusRep extends BaseRep {

    public MessageUnRead data;

    public class MessageUnRead {
        public int unread_count;
    }
}
