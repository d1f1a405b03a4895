/*
 * Starts a background copy of a file selection from a source location to a target location,
 * passing destinationName along. On each run the activity gets a fresh task id, the copy service
 * is started with that id, and a progress display keyed by the same id is opened.
 */
package eu.zaldarex.operator.activity;

import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.task.CopyTask;
import eu.zaldarex.operator.vfs.VFileLocation;

class CopyTaskRunnable implements Runnable {
    final OperatorActivity activity;
    final VFileLocation source;
    final VFileLocation target;
    final FileSelection selection;
    final String destinationName;

    CopyTaskRunnable(OperatorActivity activity, VFileLocation source, VFileLocation target, FileSelection selection, String destinationName) {
        this.activity = activity;
        this.source = source;
        this.target = target;
        this.selection = selection;
        this.destinationName = destinationName;
    }

    @Override
    public void run() {
        // The id is stored on the activity before the service starts, so the intent and the
        // progress display refer to the same task.
        activity.taskId = OperatorActivity.nextTaskId();
        activity.startService(CopyTask.createIntent(activity, activity.taskId, source, target, selection, destinationName));
        activity.showProgress(R.string.copy_task_title, activity.taskId);
    }
}
