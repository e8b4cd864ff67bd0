// Stand-in for NeoForge FML's net.neoforged.fml.event.lifecycle.ParallelDispatchEvent: a small working replacement (no loader logic).
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public abstract class ParallelDispatchEvent extends ModLifecycleEvent {
    private final List<Runnable> queue = new ArrayList<>();

    protected ParallelDispatchEvent() {
    }

    /** Queues work for the main thread; it runs at {@link #runEnqueuedWork()}. */
    public synchronized CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        queue.add(() -> {
            try {
                work.run();
                future.complete(null);
            } catch (RuntimeException | Error e) {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }

    /** Host: runs the queued work in order; the first failure is rethrown after all work ran. */
    public void runEnqueuedWork() {
        List<Runnable> work;
        synchronized (this) {
            work = new ArrayList<>(queue);
            queue.clear();
        }
        RuntimeException failure = null;
        for (Runnable task : work) {
            try {
                task.run();
            } catch (RuntimeException e) {
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
