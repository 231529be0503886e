package com.ralvovo.phone.call.embedded;

/**
 * The time of the last send, read by the interval and daily send conditions.
 */
public class TimingState {
    public long lastTimestamp;
}
