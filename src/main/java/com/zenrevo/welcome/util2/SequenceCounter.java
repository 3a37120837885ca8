/*
 * Shared counter whose first call returns 3. It rises to 1000001, then wraps to 2 and counts up
 * again.
 */
package com.zenrevo.welcome.util2;

public class SequenceCounter {
    private static int sequence = 2;

    public static int nextSequence() {
        if (sequence > 1000000) {
            sequence = 2;
        } else {
            sequence++;
        }
        return sequence;
    }
}
