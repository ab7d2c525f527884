// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices;

import java.util.ArrayList;
import java.util.Collection;

/** The rows of a query; getTotalCount() is the number of rows in the list. */
public class MobileServiceList<E> extends ArrayList<E> {
    public MobileServiceList() {
    }

    public MobileServiceList(Collection<? extends E> rows) {
        super(rows);
    }

    public int getTotalCount() {
        return size();
    }
}
