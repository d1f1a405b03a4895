package eu.zaldarex.operator.dialog;

/**
 * This dialog is meant for observing progress of some long operation.
 */
public class ProgressDialog extends AsyncTaskDialog {

    /**
     * cancelable false yields flag 1; cancelable true yields no flags.
     */
    public static ProgressDialog newInstance(int title, int taskId, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog();
        // flag 1 adds the background button
        dialog.setArguments(newArguments(title, taskId, cancelable ? 0 : 1));
        return dialog;
    }

    /**
     * The result and failure are ignored; this dialog only shows progress.
     */
    @Override
    protected void onResult(Object result) { }

    @Override
    protected void onTaskAborted() { }
}
