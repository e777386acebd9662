/*
 * A lazily created singleton around a cached thread pool. Each task starts at once on an idle or a
 * new thread and is never queued behind another.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads.
 */
public class AsynThreadPool {
    private static AsynThreadPool instance = null;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * synchronized, so two first callers cannot create two pools.
     */
    public static synchronized AsynThreadPool getInstance() {
        if (instance == null) {
            instance = new AsynThreadPool();
        }
        return instance;
    }

    public void runThread(Runnable task) {
        executor.execute(task);
    }
}
