// Stand-in for the Udesk customer-service SDK (not served): init, customer, product card and the entered chat are
// kept in memory; no chat screen is opened (the Udesk service can't be reached).
package cn.udesk;

import android.content.Context;

import cn.udesk.model.ProductMessage;

public class UdeskSDKManager {
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    private String uuid;
    private String sign;
    private String timestamp;
    private String customerId;
    private String customerName;
    private ProductMessage productMessage;
    private String merchantEuid;

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String uuid, String sign, String timestamp) {
        this.uuid = uuid;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public void setCustomerInfo(String customerId, String customerName) {
        this.customerId = customerId;
        this.customerName = customerName;
    }

    public void setProductMessage(ProductMessage productMessage) {
        this.productMessage = productMessage;
    }

    /** Records the merchant whose chat was entered. */
    public void entryChat(Context context, String merchantEuid) {
        this.merchantEuid = merchantEuid;
    }

    /** Forgets the customer and the chat. */
    public void logout() {
        customerId = null;
        customerName = null;
        productMessage = null;
        merchantEuid = null;
    }
}
