/*
 * Shows the progress of one analysis task through the shared task dialog. When the task completes
 * with a non-null result, the result is cast to AnalyzeResult and handed to the host
 * OperatorActivity. The dialog is created without the background button, and a failed task closes
 * it silently.
 */
package eu.zaldarex.operator.dialog;

import android.support.v4.app.FragmentActivity;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.pojo.AnalyzeResult;

/**
 * This dialog is meant for observing progress of an analyze task;
 * its result is passed to OperatorActivity.
 */
public class AnalyzeProgressDialog extends AsyncTaskDialog {

    /**
     * Flags 0 means only the Cancel button is shown.
     */
    public static AnalyzeProgressDialog newInstance(int title, int taskId) {
        AnalyzeProgressDialog dialog = new AnalyzeProgressDialog();
        dialog.setArguments(newArguments(title, taskId, 0));
        return dialog;
    }

    @Override
    protected void onResult(Object result) {
        if (result != null) {
            FragmentActivity activity = getActivity();
            // The fragment may already be detached from its activity, in which case the result is
            // dropped.
            if (activity != null) {
                AnalyzeResult analyzeResult = (AnalyzeResult) result;
                ((OperatorActivity) activity).onAnalyzeResult(analyzeResult);
            }
        } else {
            Logger.error("AnalyzeProgressDialog: result object is null");
        }
    }

    @Override
    protected void onTaskAborted() { }
}
