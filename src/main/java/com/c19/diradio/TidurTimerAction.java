/*
 * Callbacks for TidurTimer, which calls onStop with status 2 when its count is reached.
 */
package com.c19.diradio;

public interface TidurTimerAction {
    void onTick(int delta);
    void onStop(int status);
}
