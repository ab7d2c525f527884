// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.sync.push;

public enum MobileServicePushStatus {
    Complete, CancelledByNetworkError, InternalError
}
