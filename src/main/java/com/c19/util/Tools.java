package com.c19.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;

public class Tools {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Upper-cases the first letter of each word and leaves the other letters as they are.
     * Words are split at the given delimiters, or at whitespace when delimiters is null.
     */
    public static String capitalize(String str, char[] delimiters) {
        char[] chars = str.toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (isDelimiter(c, delimiters)) {
                wordStart = true;
            } else if (wordStart) {
                chars[i] = Character.toTitleCase(c);
                wordStart = false;
            }
        }
        return new String(chars);
    }

    private static boolean isDelimiter(char c, char[] delimiters) {
        if (delimiters == null)
            return Character.isWhitespace(c);
        for (char d : delimiters) {
            if (c == d)
                return true;
        }
        return false;
    }

    /**
     * Shows a message with an OK button that only closes it. The listener is not called.
     */
    public static void showDialogInfo(SimpleDialogInterface listener, Context ctx, String title,
                                      String message) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows a question with Yes and No buttons. Yes calls listener.onYes(id) and No calls
     * listener.onNo(id). Dismissing the dialog without a button calls neither.
     */
    public static void showDialogYesNo(final SimpleDialogInterface listener, Context ctx,
                                       final int id, String title, String message) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onYes(id);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo(id);
                    }
                })
                .show();
    }
}
