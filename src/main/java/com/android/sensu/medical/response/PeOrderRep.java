/*
 * Maps the order-list reply: data wraps the items, and each item carries goods, price and status
 * fields plus optional nested person, agent and refund objects. PeOrderDetailRep's detail type
 * extends the item class, so a field added to the item also appears in order detail.
 */
package com.android.sensu.medical.response;

import java.util.List;

/**
 * A page of health-check orders from v3/order/list. Status 1 unpaid, 2 paid, 3 report ready,
 * 4 cancelled, 5 refund. Times are Unix seconds.
 */
public class PeOrderRep extends BaseRep {

    /**
     * Gson leaves this null when the reply has no data object, so callers must check it before
     * reading items.
     */
    public PeOrderData data;

    public static class PeOrderData {
        /**
         * Null rather than empty when the reply omits the list.
         */
        public List<PEOrderItem> items;
    }

    public static class PEOrderItem {
        private String order_id;
        private String order_number;
        private String goods_id;
        private String goods_name;
        private String goods_cover;
        private String goods_url;
        /**
         * Prices are kept as the text the server sends; nothing here parses them into numbers.
         */
        private String sale_price;
        private String money_pay;
        private String reservation_date;
        /**
         * One of the status codes listed above. status_text is the server's label for it.
         */
        private int status;
        private String status_text;
        /**
         * The examined person, null until one is entered.
         */
        private Person person;
        /**
         * The customer-service agent, null when there is none to contact.
         */
        private Agent agent;
        /**
         * Its status_text describes the refund and is separate from the order's own status_text.
         */
        private Refund refund;

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_number() {
            return order_number;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getGoods_cover() {
            return goods_cover;
        }

        public String getGoods_url() {
            return goods_url;
        }

        public String getSale_price() {
            return sale_price;
        }

        public String getMoney_pay() {
            return money_pay;
        }

        public String getReservation_date() {
            return reservation_date;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Does not touch status_text. A local status change also needs setStatus_text so the label
         * stays in step with the code.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public String getStatus_text() {
            return status_text;
        }

        public void setStatus_text(String status_text) {
            this.status_text = status_text;
        }

        public Person getPerson() {
            return person;
        }

        public Agent getAgent() {
            return agent;
        }

        public Refund getRefund() {
            return refund;
        }
    }

    /**
     * Only the name and phone shown on an order, not the full Contract record.
     */
    public static class Person {
        private String name;
        private String phone;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }

    public static class Agent {
        /**
         * The agent's Udesk id.
         */
        private String euid;

        public String getEuid() {
            return euid;
        }
    }

    public static class Refund {
        private String status_text;

        public String getStatus_text() {
            return status_text;
        }
    }
}
