// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

/** Column types of a local table: String is TEXT, Integer is INTEGER (which may also hold text). */
public enum ColumnDataType {
    String, Integer
}
