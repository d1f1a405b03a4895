/*
 * Base dialog that mirrors the progress of one AsyncService task, identified by taskId. onStart
 * binds to the service through AsyncServiceConnection, which registers the dialog as a
 * TaskListener. Progress callbacks update both the stored fields and the ProgressView. Completion
 * or failure dismisses the dialog and calls the subclass's onResult or onTaskAborted. onStop
 * removes the listener and unbinds, so callbacks arrive only while the dialog is started. Title,
 * task id, flags and progress survive recreation through onSaveInstanceState and onCreate.
 */
package eu.zaldarex.operator.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.service.TaskListener;
import eu.zaldarex.operator.view.ProgressView;

/**
 * This dialog is meant for observing progress of a task running in AsyncService.
 */
public abstract class AsyncTaskDialog extends DialogFragment implements TaskListener {
    private int title;
    private ProgressView progressView;
    private AlertDialog dialog;
    /**
     * -1 until the service reports totals; progress is kept in fields so a rebuilt view can show
     * the last known state.
     */
    private long progressMax = -1;
    private int secondaryProgressMax = -1;
    private long progress = 0;
    private int secondaryProgress = 0;
    /**
     * Set by AsyncServiceConnection on connect and cleared on disconnect; null until the first
     * connection.
     */
    AsyncService service;
    /**
     * -1 when the arguments carry no task id.
     */
    int taskId = -1;
    private int dialogFlags = 0;

    /**
     * Progress keys are not written here, so a new dialog starts from the field defaults: progress
     * 0 and totals -1.
     */
    protected static Bundle newArguments(int title, int taskId, int dialogFlags) {
        Bundle arguments = new Bundle();
        arguments.putInt("title", title);
        arguments.putInt("task_id", taskId);
        arguments.putInt("dialog_flags", dialogFlags);
        return arguments;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is rebuilt on each dialog creation and seeded from the fields, so after a
        // configuration change it shows the progress reached before it.
        progressView = new ProgressView(getActivity());
        progressView.setTotals(progressMax, secondaryProgressMax);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // flag 1: show the background button
        if ((dialogFlags & 1) != 0) {
            // The null listener only makes the button appear; onStart attaches the real handler.
            builder.setPositiveButton(R.string.background_button, null);
        }
        // The same applies to Cancel: onStart replaces its handler, so a click does not close the
        // dialog by itself.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(progressView);
        dialog = builder.create();

        progressView.setTotals(progressMax, secondaryProgressMax);
        progressView.updateProgress(progress, secondaryProgress);

        return dialog;
    }

    @Override
    public void onTaskCompleted(int taskId) {
        // Callbacks for other tasks run by the service are ignored.
        if (taskId == this.taskId) {
            // The dialog is dismissed before the result is taken from the service and handed to
            // the subclass.
            dismiss();
            Object res = service.takeResult(this.taskId);
            onResult(res);
        }
    }

    protected abstract void onResult(Object result);

    @Override
    public void onTaskProgress(int taskId, long progress, int secondaryProgress, long progressMax, int secondaryProgressMax) {
        if (taskId == this.taskId) {
            // Totals are applied first, so the new position is drawn against the current scale.
            setProgressMax(progressMax, secondaryProgressMax);
            setProgress(progress, secondaryProgress);
        }
    }

    public void setProgress(long progress, int secondaryProgress) {
        this.progress = progress;
        this.secondaryProgress = secondaryProgress;
        // Null between onDestroyView and the next onCreateDialog; the fields still keep the value
        // for the rebuilt view.
        if (progressView != null) {
            progressView.updateProgress(progress, secondaryProgress);
        }
    }

    @Override
    public void onTaskFailed(int taskId) {
        if (taskId == this.taskId) {
            dismiss();
            onTaskAborted();
        }
    }

    protected abstract void onTaskAborted();

    public void setProgressMax(long progressMax, int secondaryProgressMax) {
        // Only a change to either total reaches the view, so equal totals repeated by every
        // progress callback are skipped.
        if (this.progressMax != progressMax || this.secondaryProgressMax != secondaryProgressMax) {
            this.progressMax = progressMax;
            this.secondaryProgressMax = secondaryProgressMax;
            if (progressView != null) {
                progressView.setTotals(progressMax, secondaryProgressMax);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subclasses cast the host to OperatorActivity, so any other host is rejected on attach.
        if (!(activity instanceof OperatorActivity)) {
            throw new IllegalArgumentException("Path argument is missing");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close the dialog; only the buttons or the end of
        // the task do.
        setCancelable(false);
        // Saved state wins over the creation arguments; missing progress keys fall back to the
        // current field values.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        title = args.getInt("title");
        taskId = args.getInt("task_id", -1);
        dialogFlags = args.getInt("dialog_flags", 0);
        progress = args.getLong("primary_progress", progress);
        secondaryProgress = args.getInt("secondary_progress", secondaryProgress);
        progressMax = args.getLong("primary_progress_max", progressMax);
        secondaryProgressMax = args.getInt("secondary_progress_max", secondaryProgressMax);
    }

    @Override
    public void onDestroyView() {
        dialog = null;
        progressView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("title", title);
        outState.putInt("task_id", taskId);
        outState.putLong("primary_progress", progress);
        outState.putInt("secondary_progress", secondaryProgress);
        outState.putLong("primary_progress_max", progressMax);
        outState.putInt("secondary_progress_max", secondaryProgressMax);
        outState.putInt("dialog_flags", dialogFlags);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Buttons exist only once super.onStart has shown the dialog. A listener set directly on a
        // button replaces the AlertDialog handler that would dismiss it, so the dialog stays open
        // after Cancel.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener(this));
        if ((dialogFlags & 1) != 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new BackgroundClickListener(this));
        }
        Context appContext = getActivity().getApplicationContext();
        Intent serviceIntent = new Intent(appContext, AsyncService.class);
        // The application context is used for both bind and unbind, so the pair matches;
        // BIND_AUTO_CREATE creates the service if needed.
        appContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * One connection object is created per fragment, so onStop unbinds the same object that
     * onStart bound.
     */
    private ServiceConnection connection = new AsyncServiceConnection(this);

    /**
     * Always unbinds, since onStart always binds; a null service means there is no listener to
     * remove.
     */
    @Override
    public void onStop() {
        if (service != null) {
            service.removeListener(this);
        }
        getActivity().getApplicationContext().unbindService(connection);
        super.onStop();
    }
}
