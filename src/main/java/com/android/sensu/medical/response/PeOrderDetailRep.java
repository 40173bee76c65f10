package com.android.sensu.medical.response;

/**
 * One health-check order from v3/order/detail: the list item's fields plus payments, order time
 * and the report's delivery address.
 */
public class PeOrderDetailRep extends BaseRep {

    public PEOrderDetail data;

    public static class PEOrderDetail extends PeOrderRep.PEOrderItem {
        private String advance_payment;
        private String final_payment;
        /**
         * Unix seconds.
         */
        private String order_time;
        private Report report;

        public String getAdvance_payment() {
            return advance_payment;
        }

        public String getFinal_payment() {
            return final_payment;
        }

        public String getOrder_time() {
            return order_time;
        }

        public Report getReport() {
            return report;
        }
    }

    /**
     * Where the paper report goes.
     */
    public static class Report {
        private String name;
        private String phone;
        private String address;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }
}
