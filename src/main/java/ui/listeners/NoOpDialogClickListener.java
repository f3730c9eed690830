/*
 * Dialog click listener that ignores every click; its single shared instance serves where a
 * listener is required.
 */
package ui.listeners;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
    public static final NoOpDialogClickListener instance = new NoOpDialogClickListener();

    private NoOpDialogClickListener()
    {

    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {

    }
}
