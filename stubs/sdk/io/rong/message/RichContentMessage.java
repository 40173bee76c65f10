// Stand-in for the Rong IM SDK (not served): a link card message (title and url).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
    private final String title;
    private final String url;

    private RichContentMessage(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public static RichContentMessage obtain(String title, String url) {
        return new RichContentMessage(title, url);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
