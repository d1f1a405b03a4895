/*
 * Starts a delete of a selection at a source location, in the same order as the copy and move
 * runnables: new task id on the activity, service start, then progress display.
 */
package eu.zaldarex.operator.activity;

import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.task.DeleteTask;
import eu.zaldarex.operator.vfs.VFileLocation;

class DeleteTaskRunnable implements Runnable {
    final OperatorActivity activity;
    final VFileLocation source;
    final FileSelection selection;

    DeleteTaskRunnable(OperatorActivity activity, VFileLocation source, FileSelection selection) {
        this.activity = activity;
        this.source = source;
        this.selection = selection;
    }

    @Override
    public void run() {
        // Replaces whatever task id the activity held before.
        activity.taskId = OperatorActivity.nextTaskId();
        activity.startService(DeleteTask.createIntent(activity, activity.taskId, source, selection));
        activity.showProgress(R.string.delete_task_title, activity.taskId);
    }
}
