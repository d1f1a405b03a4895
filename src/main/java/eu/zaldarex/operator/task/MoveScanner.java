/*
 * Counting pre-pass for MoveTask; a CancellableTreeVisitor that takes its cancel state from the
 * owning task.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.vfs.CancellableTreeVisitor;

class MoveScanner extends CancellableTreeVisitor {

	final MoveTask task;

	MoveScanner(final MoveTask task) {

		this.task = task;
	}

	@Override
	protected boolean isCancelled() {

		return this.task.isCancelled();
	}
}
