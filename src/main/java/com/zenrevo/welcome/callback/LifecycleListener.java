/*
 * Hooks for collapsing a panel and for being told it was closed.
 */
package com.zenrevo.welcome.callback;

public interface LifecycleListener {
    void collapsePanel();
    void onClosed();
}
