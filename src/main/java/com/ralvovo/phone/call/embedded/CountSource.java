package com.ralvovo.phone.call.embedded;

/**
 * Supplies the count that CountCondition compares with its threshold.
 */
public interface CountSource {
    int getCount();
}
