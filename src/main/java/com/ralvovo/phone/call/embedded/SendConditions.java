/*
 * Defines send policies as subclasses of Condition, each answering shouldSend from a different
 * signal. The signals are the passed flag, time elapsed since a shared TimingState timestamp, a
 * counter exceeding a threshold, and network availability. The base Condition ignores its argument
 * and answers true.
 */
package com.ralvovo.phone.call.embedded;

import android.content.Context;

public final class SendConditions {

    public static class Condition {
        public boolean shouldSend(boolean trigger) {
            return true;
        }
    }

    public static final class AlwaysTrueCondition extends Condition {
        @Override
        public final boolean shouldSend(boolean trigger) {
            // Returns the trigger argument unchanged, so the decision rests entirely with the
            // caller.
            return trigger;
        }
    }

    public static final class IntervalCondition extends Condition {
        private long minIntervalMs = 10000;
        private long intervalMs;
        private TimingState state;

        public IntervalCondition(TimingState state, long intervalMs) {
            this.state = state;
            // Intervals below 10 seconds are raised to the minimum: 3000 becomes 10000, while
            // 60000 stays 60000.
            this.intervalMs = intervalMs < minIntervalMs ? minIntervalMs : intervalMs;
        }

        @Override
        public final boolean shouldSend(boolean trigger) {
            // Ignores the trigger and is true once at least intervalMs has passed since
            // state.lastTimestamp.
            return System.currentTimeMillis() - state.lastTimestamp >= intervalMs;
        }
    }

    public static final class CountCondition extends Condition {
        private final int threshold;
        private CountSource counter;

        public CountCondition(CountSource counter, int threshold) {
            this.threshold = threshold;
            this.counter = counter;
        }

        @Override
        public final boolean shouldSend(boolean trigger) {
            // The comparison is strict: with threshold 5, a count of 5 gives false and 6 gives
            // true.
            return counter.getCount() > threshold;
        }
    }

    public static final class DailyCondition extends Condition {
        private long oneDayMs = 86400000;
        private TimingState state;

        public DailyCondition(TimingState state) {
            this.state = state;
        }

        @Override
        public final boolean shouldSend(boolean trigger) {
            // True once a full day, 86400000 ms, has elapsed since the last timestamp.
            return System.currentTimeMillis() - state.lastTimestamp >= oneDayMs;
        }
    }

    public static final class ConnectivityCondition extends Condition {
        private Context context = null;

        public ConnectivityCondition(Context context) {
            this.context = context;
        }

        @Override
        public final boolean shouldSend(boolean trigger) {
            // Ignores the trigger and depends only on AppUtils.isNetworkAvailable for the stored
            // context.
            return AppUtils.isNetworkAvailable(context);
        }
    }
}
