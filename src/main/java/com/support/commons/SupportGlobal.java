/*
 * Wraps one Context to offer small app helpers: the package name, the installed app's label, the
 * SDK level, a one-button message dialog, a rate-this-app dialog and a clipboard copy. Every
 * method works through the stored context, so the dialogs need a context that can show windows,
 * normally an Activity. The rate dialog reuses getAppName for its default message and links to the
 * store page of the context's own package.
 */
package com.support.commons;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.support.library.R;

public class SupportGlobal {

    Context context;

    public SupportGlobal(Context context) {
        this.context = context;
    }

    public String getPackageName() {

        return this.context.getPackageName();
    }

    /**
     * Looks up this package's own ApplicationInfo; if the package manager cannot find it, the
     * label falls back to "(unknown)".
     */
    public String getAppName() {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    public int getCurrentAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Null arguments get defaults: an empty title and an "Ok" button. A null or empty message
     * becomes a placeholder text. The single button only dismisses the dialog.
     */
    public void showMessageDialog(String title, String msg, String okBtnLabel) {
        if (title == null) {
            title = "";
        }
        if (okBtnLabel == null) {
            okBtnLabel = "Ok";
        }
        if (msg == null || msg.equalsIgnoreCase("")) {
            msg = "Please, pass your message string.";
        }

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okBtnLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Returns a confirmation built from the input, e.g. "abc" gives "abc copied to clipboard."
     */
    public String copyStringToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", text);
        clipboard.setPrimaryClip(clip);
        return (text + " copied to clipboard.");
    }

    /**
     * Only null arguments are replaced, each by its own default, so an empty string is shown as
     * given; the default message names the app through getAppName.
     */
    public void showRateDialog(String title, String msg, String btnYes, String btnLater) {
        if (title == null) {
            title = "Rate this app";
        }
        if (msg == null) {
            msg = "If you enjoy using " + getAppName() + ", please take a moment to rate it. Thanks for your support!";
        }
        if (btnYes == null) {
            btnYes = "Rate now";
        }
        if (btnLater == null) {
            btnLater = "Rate later";
        }

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // The link ends with the context's own package name, so the dialog
                            // opens the store page for the calling app.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No store app: the store page opens on the web instead.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.rate_app_play) + context.getPackageName())));
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(btnLater, new DialogInterface.OnClickListener() {
                    // The later button only closes the dialog; nothing records the choice, so
                    // callers decide when to show it again.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
