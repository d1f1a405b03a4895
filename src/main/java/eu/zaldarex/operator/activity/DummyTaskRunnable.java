/*
 * Starts a DUMMY operation in AsyncService for a file selection and opens a progress dialog for
 * it. run draws a fresh task id, stores it on the activity, and sends that id, the operation and
 * the selection to the service in one intent. It then shows a progress dialog under the same id.
 */
package eu.zaldarex.operator.activity;

import android.content.Intent;

import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.utils.ValueUtils;

class DummyTaskRunnable implements Runnable {
    final OperatorActivity activity;
    final FileSelection selection;

    DummyTaskRunnable(OperatorActivity activity, FileSelection selection) {
        this.activity = activity;
        this.selection = selection;
    }

    @Override
    public void run() {
        // The same id goes into the intent and into the dialog, which ties the dialog to this run.
        activity.taskId = OperatorActivity.nextTaskId();

        Intent intent = new Intent(activity, AsyncService.class);
        intent.putExtra("eu.zaldarex.operator.task_id", activity.taskId);
        intent.putExtra("eu.zaldarex.operator.operation", AsyncService.Operation.DUMMY);
        // The selection is passed to the service as a JSON string.
        intent.putExtra("eu.zaldarex.operator.selection", ValueUtils.toJson(selection));

        activity.startService(intent);

        activity.showProgress(R.string.dummy_dialog_title, activity.taskId);
    }
}
