/*
 * Runnable base whose run calls doWork and prints any Throwable instead of propagating it, so
 * failures never escape run.
 */
package com.ralvovo.phone.call.embedded;

public abstract class SafeTask implements Runnable {
    public abstract void doWork();

    @Override
    public void run() {
        try {
            doWork();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
