/*
 * Keeps one flag: resumed() sets it, paused() clears it, and isResumed reads it. The flag is false
 * until resumed() is first called.
 */
package com.sollavik.mobile.topnews.common.event;

/**
 * The event scope of one screen: it follows the screen's resumed and paused states.
 */
public class ScopedEventBus {

    private boolean resumed;

    public void resumed() {
        resumed = true;
    }

    public void paused() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }
}
