// Stand-in for the Rong IM SDK (not served): conversation types.
package io.rong.imlib.model;

public class Conversation {

    /** Named by the conversation URI's last path segment (private, group). */
    public enum ConversationType {
        PRIVATE, GROUP
    }
}
