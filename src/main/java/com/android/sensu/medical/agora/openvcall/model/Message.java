/*
 * Immutable chat message holding a sender, a text content and an integer type.
 */
package com.android.sensu.medical.agora.openvcall.model;

public class Message {
    public static final int MSG_TYPE_TEXT = 1;

    private User mSender;
    private String mContent;
    private int mType;

    /**
     * Uses type 0, which is not the same value as MSG_TYPE_TEXT.
     */
    public Message(User sender, String content) {
        this(0, sender, content);
    }

    public Message(int type, User sender, String content) {
        this.mType = type;
        this.mSender = sender;
        this.mContent = content;
    }

    public int getType() {
        return mType;
    }

    public User getSender() {
        return mSender;
    }

    public String getContent() {
        return mContent;
    }
}
