// Stand-in for the Udesk customer-service SDK (not served): the Udesk service can't be reached, so entering a chat
// shows a dialog that says which chat was entered (the merchant or group), for which customer, and the product card.
package cn.udesk;

import android.app.AlertDialog;
import android.content.Context;

import cn.udesk.model.ProductMessage;

public class UdeskSDKManager {
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    private String customerName;
    private ProductMessage productMessage;

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String uuid, String sign, String timestamp) {
    }

    public void setCustomerInfo(String customerId, String customerName) {
        this.customerName = customerName;
    }

    public void setProductMessage(ProductMessage productMessage) {
        this.productMessage = productMessage;
    }

    /** Enters the chat of that merchant or group. */
    public void entryChat(Context context, String merchantEuid) {
        String message = "客户：" + customerName + (productMessage == null ? "" : "\n商品：" + productMessage.getName());
        new AlertDialog.Builder(context).setTitle("在线客服：" + merchantEuid).setMessage(message).setPositiveButton("关闭", null).show();
    }

    /** Forgets the customer and the product card. */
    public void logout() {
        customerName = null;
        productMessage = null;
    }
}
