// Stand-in for the Rong IM SDK (not served): a message in a conversation.
package io.rong.imlib.model;

/**
 * Holds four fields only; the SDK's Message also carries ids and sent times.
 */
public class Message {
    private final String targetId;
    private final Conversation.ConversationType conversationType;
    private final MessageContent content;
    private final String senderUserId;

    public Message(String targetId, Conversation.ConversationType conversationType, MessageContent content,
                   String senderUserId) {
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.content = content;
        this.senderUserId = senderUserId;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }
}
