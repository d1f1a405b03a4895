/*
 * Totals the selection's size and file count before a copy, and reports cancelled whenever the
 * owning CopyTask is.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.vfs.CancellableTreeVisitor;

class CopyTreeListener extends CancellableTreeVisitor {

	final CopyTask task;

	CopyTreeListener(CopyTask task) {
		this.task = task;
	}

	@Override
	protected boolean isCancelled() {
		return task.isCancelled();
	}

}
