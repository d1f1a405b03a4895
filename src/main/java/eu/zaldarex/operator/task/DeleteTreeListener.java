/*
 * Totals the selection's size and file count before a tree delete, and reports cancelled whenever
 * the owning DeleteTask is.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.vfs.CancellableTreeVisitor;

class DeleteTreeListener extends CancellableTreeVisitor {

	final DeleteTask task;

	DeleteTreeListener(DeleteTask task) {
		this.task = task;
	}

	@Override
	protected boolean isCancelled() {
		return task.isCancelled();
	}

}
