/*
 * Adapts a Runnable to a dialog button listener, running the task whenever the button it is
 * attached to is clicked.
 */
package eu.zaldarex.operator.utils;

import android.content.DialogInterface;

final class RunnableClickListener implements DialogInterface.OnClickListener
{
    final Runnable task;

    RunnableClickListener(Runnable runnable)
    {
        this.task = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        task.run();
    }
}
