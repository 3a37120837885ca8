/*
 * Generic zero-argument supplier that returns a value of type P on each call.
 */
package com.zenrevo.welcome.callback;

public interface Supplier<P> {
    P get();

}
