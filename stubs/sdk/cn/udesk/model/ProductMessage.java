// Stand-in for the Udesk customer-service SDK (not served): the product card sent into a chat.
package cn.udesk.model;

public class ProductMessage {
    private String name;

    public void setImgUrl(String imgUrl) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
    }
}
