package com.allalin.articlelibrary.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.allalin.articlelibrary.data.callbacks.TWXCallback;

/**
 * Plain alert dialogs with an OK button.
 */
public class TWXAlerter {

    /**
     * Shows the title and message; OK closes it and then calls onOk.
     */
    public static void showMessage(String title, int message, Context context, TWXCallback onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onOk.callback())
                .show();
    }

    public static void showError(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
