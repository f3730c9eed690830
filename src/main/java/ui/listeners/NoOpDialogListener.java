/*
 * Dialog click listener that does nothing when clicked; the private constructor makes the shared
 * instance the only one.
 */
package ui.listeners;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener
{
    public static final NoOpDialogListener instance = new NoOpDialogListener();

    private NoOpDialogListener()
    {

    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {

    }
}
