// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.query;

import com.google.common.util.concurrent.ListenableFuture;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

/** A Query bound to a backend table: execute() runs it there. It can also be given to pull/read. */
public class ExecutableQuery<E> extends Query {
    private final MobileServiceTable<E> mTable;

    public ExecutableQuery(MobileServiceTable<E> table) {
        mTable = table;
    }

    public ListenableFuture<MobileServiceList<E>> execute() {
        // Here the GET runs at once on the caller's thread and the returned future is already
        // done, unlike the Azure client, which completes it in the background.
        return mTable.execute(this);
    }

    @Override
    public ExecutableQuery<E> field(String name) {
        super.field(name);
        return this;
    }

    @Override
    public ExecutableQuery<E> eq(Object value) {
        super.eq(value);
        return this;
    }

    @Override
    public ExecutableQuery<E> ne(Object value) {
        super.ne(value);
        return this;
    }

    @Override
    public ExecutableQuery<E> startsWith(String field, String value) {
        super.startsWith(field, value);
        return this;
    }

    @Override
    public ExecutableQuery<E> add(Query other) {
        super.add(other);
        return this;
    }

    @Override
    public ExecutableQuery<E> and() {
        super.and();
        return this;
    }

    @Override
    public ExecutableQuery<E> or() {
        super.or();
        return this;
    }

    @Override
    public ExecutableQuery<E> top(int count) {
        super.top(count);
        return this;
    }

    @Override
    public ExecutableQuery<E> orderBy(String field, QueryOrder order) {
        super.orderBy(field, order);
        return this;
    }
}
