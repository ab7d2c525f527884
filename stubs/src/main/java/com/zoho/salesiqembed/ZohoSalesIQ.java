// Stand-in for the Zoho SalesIQ chat SDK (com.zoho.salesiqembed), written for this project: visitor details are accepted and dropped; nothing is shown or sent.
package com.zoho.salesiqembed;

public class ZohoSalesIQ {

    private ZohoSalesIQ() {
    }

    public static void registerVisitor(String visitorId) {
    }

    public static class Visitor {

        private Visitor() {
        }

        public static void setEmail(String email) {
        }

        public static void setName(String name) {
        }

        public static void setContactNumber(String number) {
        }

        public static void addInfo(String key, String value) {
        }
    }
}
