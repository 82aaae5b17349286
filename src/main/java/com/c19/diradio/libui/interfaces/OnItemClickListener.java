/*
 * Callback that receives the position of a clicked item.
 */
package com.c19.diradio.libui.interfaces;

public interface OnItemClickListener {

    void onItemClick(int position);

}
