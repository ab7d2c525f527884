// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.MobileServiceFuture;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushStatus;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.io.IOException;

/** The local store and sync handler of one client. */
public class MobileServiceSyncContext {
    private final MobileServiceClient mClient;
    private SQLiteLocalStore mStore;
    private MobileServiceSyncHandler mHandler;

    public MobileServiceSyncContext(MobileServiceClient client) {
        mClient = client;
    }

    public synchronized boolean isInitialized() {
        return mStore != null;
    }

    public ListenableFuture<Void> initialize(final SQLiteLocalStore store, final MobileServiceSyncHandler handler) {
        return MobileServiceFuture.run(() -> {
            if (store == null) {
                throw new IllegalArgumentException("store is null");
            }
            synchronized (MobileServiceSyncContext.this) {
                mStore = store;
                mHandler = handler != null ? handler : new SimpleSyncHandler();
            }
            return null;
        });
    }

    /** Stand-in internal: the store given to initialize. */
    public synchronized SQLiteLocalStore getStore() {
        if (mStore == null) {
            throw new IllegalStateException("The sync context is not initialized");
        }
        return mStore;
    }

    /**
     * Hands the store's queued operations, oldest first, to the sync handler; each one it completes
     * leaves the queue. The first failure stops the push (get() then throws ExecutionException) and
     * leaves that operation and the later ones queued. One push at a time runs per store.
     */
    public ListenableFuture<Void> push() {
        return MobileServiceFuture.run(() -> {
            SQLiteLocalStore store = getStore();
            MobileServiceSyncHandler handler;
            synchronized (MobileServiceSyncContext.this) {
                handler = mHandler;
            }
            Throwable error = null;
            synchronized (store.getPushLock()) {
                RemoteTableOperationProcessor processor = new RemoteTableOperationProcessor(mClient, store);
                TableOperation op;
                while ((op = store.nextOperation()) != null) {
                    synchronized (MobileServiceSyncTable.lock(op.getTableName())) {
                        JsonObject result;
                        try {
                            result = handler.executeTableOperation(processor, op);
                        } catch (Throwable t) {
                            error = t;
                            break;
                        }
                        store.completeOperation(op, result);
                    }
                }
            }
            handler.onPushComplete(new MobileServicePushCompletionResult(status(error)));
            if (error != null) {
                // A failed push fails here with a plain MobileServiceException wrapping the
                // handler's error, unlike the library, which fails the future with
                // MobileServicePushFailedException carrying the push completion result.
                throw new MobileServiceException("Push stopped; the operation stays queued", error);
            }
            return null;
        });
    }

    private static MobileServicePushStatus status(Throwable error) {
        if (error == null) {
            return MobileServicePushStatus.Complete;
        }
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof IOException) {
                return MobileServicePushStatus.CancelledByNetworkError;
            }
        }
        return MobileServicePushStatus.InternalError;
    }
}
