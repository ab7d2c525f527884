// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;

/** The backend answered 412: the row changed on the server. getValue() is the server's row, or null. */
public class MobileServicePreconditionFailedExceptionJson extends MobileServiceException {
    private final JsonObject mValue;

    public MobileServicePreconditionFailedExceptionJson(String message, JsonObject value) {
        super(message);
        mValue = value;
    }

    public JsonObject getValue() {
        return mValue;
    }
}
