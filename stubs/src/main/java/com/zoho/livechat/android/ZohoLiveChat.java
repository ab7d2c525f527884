// Stand-in for the Zoho SalesIQ chat SDK (com.zoho.livechat.android), written for this project: chat calls do nothing (no chat window opens).
package com.zoho.livechat.android;

public class ZohoLiveChat {

    private ZohoLiveChat() {
    }

    public static class Chat {

        private Chat() {
        }

        public static void show() {
        }
    }

    public static class Conversation {

        private Conversation() {
        }

        public static void setVisibility(boolean visible) {
        }
    }
}
