/*
 * Host callback that a tapped PopularAdapter station row invokes.
 */
package com.c19.diradio;

public interface PopupCallbacks {
    public void goAction();
}
