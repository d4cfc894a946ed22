/*
 * Builds and shows modal alert dialogs and hands each button press back to a listener, together
 * with the message and title the dialog was shown with, so one listener can serve several dialogs.
 * setCancelable(false) means the back key or a touch outside cannot close them, so a button is the
 * only way out. The resource id overload resolves both strings and then delegates to the String
 * version.
 */
package com.jalsalia.mUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogUtils
{
    /**
     * Gets the same message and title that were passed in when the dialog was shown.
     */
    public interface OnOkClickListener
    {
        void onOkClicked(String message, String title);
    }

    /**
     * Extends the OK callback, so an OK/Cancel listener must handle both buttons.
     */
    public interface OnOkCancelClickListener extends OnOkClickListener
    {
        void onCancelClicked(String message, String title);
    }

    // The listener may be null; then OK only closes the dialog.
    public static void show(Context context, final String message, final String title, final OnOkClickListener listener)
    {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (listener != null)
                            listener.onOkClicked(message, title);
                    }
                }).show();
    }

    /**
     * Both strings are looked up through context before anything is built, so an unknown id throws
     * before any dialog exists.
     */
    public static void showOkCancelDialog(Context context, int messageId, int titleId, OnOkCancelClickListener listener)
    {
        showOkCancelDialog(context, context.getString(messageId), context.getString(titleId), listener);
    }

    /**
     * Unlike show, this method needs a listener, because both buttons call it without a null
     * check. Either button also closes the dialog, as AlertDialog buttons do.
     */
    public static void showOkCancelDialog(Context context, final String message, final String title, final OnOkCancelClickListener listener)
    {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onOkClicked(message, title);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onCancelClicked(message, title);
                    }
                }).show();
    }
}
