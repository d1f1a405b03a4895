/*
 * Mutable record for an action that waits to be carried out, holding its task id, selection,
 * locations, directory and item as public fields.
 */
package eu.zaldarex.operator.activity;

import eu.zaldarex.operator.FileListItem;
import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.vfs.VFileLocation;

class PendingAction {
    final OperatorActivity activity;

    public int taskId;
    public FileSelection selection;
    public VFileLocation source;
    public VFileLocation target;
    public String dir;
    public FileListItem item;

    PendingAction(OperatorActivity activity) {
        this.activity = activity;
        // taskId starts at -1 until code sets a real id.
        this.taskId = -1;
    }
}
