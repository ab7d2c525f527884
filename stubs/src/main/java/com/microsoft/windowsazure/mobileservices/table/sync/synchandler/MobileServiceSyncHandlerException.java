// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

import com.microsoft.windowsazure.mobileservices.MobileServiceException;

/** Thrown by a sync handler to stop the push; the operation stays queued. */
public class MobileServiceSyncHandlerException extends MobileServiceException {
    public MobileServiceSyncHandlerException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
