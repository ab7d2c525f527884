// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices;

/** A failed call to the backend or the local store. */
public class MobileServiceException extends Exception {
    public MobileServiceException(String message) {
        super(message);
    }

    public MobileServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
