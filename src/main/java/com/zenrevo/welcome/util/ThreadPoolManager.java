/*
 * Process-wide singleton that hands out several executors. execute and runOnBackground send work
 * to an unbounded cached pool, and getMainExecutor and getDefaultExecutor post to the main
 * thread's Looper. Fixed single-thread and scheduled executors are exposed through getters. It
 * also keeps a registry of named single-thread executors: getSingleThreadExecutorByName creates
 * one on the first request for a tag, and shutdownByName stops it and drops it. Both registry
 * methods synchronize on the single instance, so creating and removing executors never interleave.
 */
package com.zenrevo.welcome.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager implements Executor {
    private static ThreadPoolManager    instance;

    private final ExecutorService       cachedPool       = Executors.newCachedThreadPool();
    private final Executor              mainExecutor     = new MainThreadExecutor();
    private final ExecutorService        singleThreadPool = Executors.newSingleThreadExecutor(new NamedThreadFactory("singleThread"));
    /**
     * The default is the main-thread executor, not a background pool.
     */
    private final Executor              defaultExecutor  = mainExecutor;
    private final ScheduledExecutorService scheduledPool = Executors.newScheduledThreadPool(1, new NamedThreadFactory("scheduledThread"));
    private final ExecutorService ioPool = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public ExecutorService getIoPool(){
        return  ioPool;
    }

    public Executor getDefaultExecutor() {
        return this.defaultExecutor;
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }

        return instance;
    }

    /**
     * Silently ignores null, whereas execute throws for it; the work runs on the cached pool.
     */
    public static void runOnBackground( Runnable runnable ) {
        if ( null == runnable ) {
            return;
        }

        getInstance().execute( runnable );
    }


    /**
     * Waits up to 60 s for tasks to finish, then interrupts the running ones and waits up to 60 s
     * more, so the caller can block for about two minutes.
     */
    private void shutdownPool(final ExecutorService pool) {
        pool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(60, TimeUnit.SECONDS))
                    System.err.println("Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            pool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Static, but touched only by synchronized instance methods, which all lock the one instance.
     */
    private static Map<String, ExecutorService> playerThreadPools;

    public synchronized ExecutorService getSingleThreadExecutorByName(final String tag) {
        if (playerThreadPools == null) {
            playerThreadPools = new HashMap<>();
        }

        ExecutorService executorService = playerThreadPools.get(tag);

        if (executorService == null){
            // Threads are named tag + "_playerSdkThread" + a counter starting at 1, such as
            // "cam1_playerSdkThread1".
            executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory(tag+"_playerSdkThread"));
            playerThreadPools.put(tag,executorService);
        }

        return executorService;
    }

    /**
     * One single-thread executor per device id, stopped by shutdownByName(devId).
     */
    public ExecutorService getDeviceExecutor(final String devId) {
        return getSingleThreadExecutorByName(devId);
    }

    public static Executor getExecutor() {
        return getInstance();
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return this.scheduledPool;
    }

    @Override
    public void execute(Runnable command) {
        if (command == null) {
            throw new IllegalArgumentException("Runnable to execute cannot be null");
        }

        cachedPool.execute(command);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * The constructor always overwrites the "APP:" default, so names are the given prefix plus
         * a counter from 1, such as "singleThread1".
         */
        private String namePrefix = "APP:";
        private final AtomicInteger threadCounter;

        public NamedThreadFactory(String name) {
            this.threadCounter = new AtomicInteger(1);
            this.namePrefix = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, this.namePrefix + this.threadCounter.getAndIncrement());
        }
    }

    public ExecutorService getSingleThreadPool() {
        return this.singleThreadPool;
    }

    public Executor getMainExecutor() {
        return this.mainExecutor;
    }

    private static class MainThreadExecutor implements Executor {

        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    }
    /**
     * Holds the lock for the whole shutdown, so other registry calls wait. After removal, the next
     * request for the same tag creates a fresh executor.
     */
    public synchronized void shutdownByName(final String tag) {
        if (playerThreadPools != null) {
            ExecutorService  pool = playerThreadPools.get(tag);
            if (pool != null) {
                shutdownPool(pool);
            }

            playerThreadPools.remove(tag);
        }
    }

}
