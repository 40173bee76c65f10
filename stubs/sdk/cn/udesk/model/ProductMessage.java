// Stand-in for the Udesk customer-service SDK (not served): the product card sent into a chat.
package cn.udesk.model;

public class ProductMessage {
    private String imgUrl;
    private String name;
    private String url;

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
