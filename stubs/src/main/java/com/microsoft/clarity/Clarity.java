// Stand-in for Microsoft Clarity analytics (com.microsoft.clarity), written for this project: tags are accepted and dropped; nothing is recorded or sent.
package com.microsoft.clarity;

public class Clarity {

    private Clarity() {
    }

    public static void setCustomTag(String key, String value) {
    }

    public static void setCustomUserId(String customUserId) {
    }
}
