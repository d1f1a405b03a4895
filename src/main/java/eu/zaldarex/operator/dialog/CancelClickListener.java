/*
 * Handles Cancel in AsyncTaskDialog by sending the service a CANCEL request for the dialog's task
 * id; it does not dismiss the dialog.
 */
package eu.zaldarex.operator.dialog;

import android.content.Intent;
import android.view.View;

import eu.zaldarex.operator.service.AsyncService;

class CancelClickListener implements View.OnClickListener {
    final AsyncTaskDialog owner;

    CancelClickListener(AsyncTaskDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), AsyncService.class);
        intent.putExtra("eu.zaldarex.operator.operation", AsyncService.Operation.CANCEL);
        intent.putExtra("eu.zaldarex.operator.task_id", owner.taskId);
        // Uses the same intent extras as BackgroundClickListener; only the operation differs.
        owner.getActivity().startService(intent);
    }
}
