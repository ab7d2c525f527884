// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.sync.push;

/** Given to MobileServiceSyncHandler.onPushComplete at the end of every push. */
public class MobileServicePushCompletionResult {
    private final MobileServicePushStatus mStatus;

    public MobileServicePushCompletionResult(MobileServicePushStatus status) {
        mStatus = status;
    }

    public MobileServicePushStatus getStatus() {
        return mStatus;
    }
}
