// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * The future every call returns. run() executes the work at once on the caller's thread, so the
 * returned future is already done; get() gives the result or throws ExecutionException.
 */
public class MobileServiceFuture<V> extends FutureTask<V> implements ListenableFuture<V> {
    private final List<Object[]> mListeners = new ArrayList<>();

    private MobileServiceFuture(Callable<V> task) {
        super(task);
    }

    public static <V> MobileServiceFuture<V> run(Callable<V> task) {
        MobileServiceFuture<V> future = new MobileServiceFuture<>(task);
        future.run();
        return future;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        synchronized (mListeners) {
            if (!isDone()) {
                mListeners.add(new Object[]{listener, executor});
                return;
            }
        }
        executor.execute(listener);
    }

    @Override
    protected void done() {
        List<Object[]> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (Object[] l : listeners) {
            ((Executor) l[1]).execute((Runnable) l[0]);
        }
    }
}
