/*
 * Starts a move of a selection from a source location to a target location, passing
 * destinationName along, through MoveTask's move intent.
 */
package eu.zaldarex.operator.activity;

import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.task.MoveTask;
import eu.zaldarex.operator.vfs.VFileLocation;

class MoveTaskRunnable implements Runnable {
    final OperatorActivity activity;
    final VFileLocation source;
    final VFileLocation target;
    final FileSelection selection;
    final String destinationName;

    MoveTaskRunnable(OperatorActivity activity, VFileLocation source, VFileLocation target, FileSelection selection, String destinationName) {
        this.activity = activity;
        this.source = source;
        this.target = target;
        this.selection = selection;
        this.destinationName = destinationName;
    }

    @Override
    public void run() {
        // Each run takes a new id, so each move gets its own progress display, and activity.taskId
        // holds the most recent task.
        activity.taskId = OperatorActivity.nextTaskId();
        activity.startService(MoveTask.createMoveIntent(activity, activity.taskId, source, target, selection, destinationName));
        activity.showProgress(R.string.move_task_title, activity.taskId);
    }
}
