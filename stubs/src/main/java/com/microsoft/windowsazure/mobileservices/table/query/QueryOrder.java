// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.query;

public enum QueryOrder {
    Ascending, Descending
}
