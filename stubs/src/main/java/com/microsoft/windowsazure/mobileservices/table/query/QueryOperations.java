// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.query;

public class QueryOperations {
    private QueryOperations() {
    }

    /** Starts a query with a condition on the named field. */
    public static Query field(String name) {
        return new Query().field(name);
    }
}
