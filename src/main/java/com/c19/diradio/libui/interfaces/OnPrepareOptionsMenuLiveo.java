/*
 * Callback for preparing a menu, given a position and a visibility flag.
 */
package com.c19.diradio.libui.interfaces;

import android.view.Menu;

public interface OnPrepareOptionsMenuLiveo {

    void onPrepareOptionsMenu(Menu menu, int position, boolean visible);

}
