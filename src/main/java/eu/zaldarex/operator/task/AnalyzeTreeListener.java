/*
 * Totals a subtree for AnalyzeTask and reports cancelled whenever the owning task is cancelled.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.vfs.CancellableTreeVisitor;

class AnalyzeTreeListener extends CancellableTreeVisitor {

	final AnalyzeTask task;

	AnalyzeTreeListener(AnalyzeTask task) {
		this.task = task;
	}

	@Override
	protected boolean isCancelled() {
		return task.isCancelled();
	}

}
