/*
 * Click listener for one host row: it remembers the row's position and, when clicked, passes it to
 * the adapter's host editing method.
 */
package ui.listeners;

import android.view.View;

import it.zenreno.wakeonlanutility.CustomWolAdapter;

public final class WolHostClickListener implements View.OnClickListener
{
    private final int position;

    public WolHostClickListener(int position)
    {
        this.position = position;
    }

    @Override
    public final void onClick(View v)
    {
        CustomWolAdapter.EditHostAfterItemClick(position);
    }
}
