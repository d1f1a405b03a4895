/*
 * Handles the optional background button of AsyncTaskDialog. It sends the service a BACKGROUND
 * request for the dialog's task id, then closes the dialog.
 */
package eu.zaldarex.operator.dialog;

import android.content.Intent;
import android.view.View;

import eu.zaldarex.operator.service.AsyncService;

class BackgroundClickListener implements View.OnClickListener {
    final AsyncTaskDialog owner;

    BackgroundClickListener(AsyncTaskDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), AsyncService.class);
        intent.putExtra("eu.zaldarex.operator.operation", AsyncService.Operation.BACKGROUND);
        intent.putExtra("eu.zaldarex.operator.task_id", owner.taskId);
        owner.getActivity().startService(intent);
        owner.dismiss();
    }
}
