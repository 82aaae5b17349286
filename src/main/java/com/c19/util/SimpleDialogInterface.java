package com.c19.util;

/**
 * Answers from the dialogs shown by Tools. id is the one given when the dialog was shown.
 */
public interface SimpleDialogInterface {

    void onYes(int id);

    void onNo(int id);
}
