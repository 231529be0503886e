/*
 * Runs submitted work on two single-thread executors, so tasks on each one run one at a time in
 * submission order. An executor that has been shut down is replaced on the next submit rather than
 * rejecting work.
 */
package com.ralvovo.phone.call.embedded;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class BackgroundExecutors {
    private static ExecutorService primaryExecutor = Executors.newSingleThreadExecutor();
    private static ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();
    /**
     * Applies to each executor separately, so shutdownAndAwait can block for up to twice this
     * long.
     */
    private static long timeoutSeconds = 5;

    public static void shutdownAndAwait() {
        try {
            if (!primaryExecutor.isShutdown()) {
                primaryExecutor.shutdown();
            }
            if (!secondaryExecutor.isShutdown()) {
                secondaryExecutor.shutdown();
            }
            // Both executors are shut down before either is awaited, so they drain at the same
            // time; an interrupt or any other exception ends the wait silently.
            primaryExecutor.awaitTermination(timeoutSeconds, TimeUnit.SECONDS);
            secondaryExecutor.awaitTermination(timeoutSeconds, TimeUnit.SECONDS);
        } catch (Exception unused) {
        }
    }

    public static void executeOnPrimary(Runnable runnable) {
        // Swapping in a fresh executor lets work submitted after shutdownAndAwait still run
        // instead of being rejected.
        if (primaryExecutor.isShutdown()) {
            primaryExecutor = Executors.newSingleThreadExecutor();
        }
        primaryExecutor.execute(runnable);
    }

    public static void executeOnSecondary(Runnable runnable) {
        if (secondaryExecutor.isShutdown()) {
            secondaryExecutor = Executors.newSingleThreadExecutor();
        }
        secondaryExecutor.execute(runnable);
    }
}
