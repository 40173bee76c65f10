// Stand-in for the Rong IM SDK (not served): a link card message. Nothing here sends one, so none arrives.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
    private String url;

    public String getUrl() {
        return url;
    }
}
