/*
 * Feeds vfs copy progress into a MoveVisitor: each onProgress value is added to the visitor's byte
 * total and reported through its task, whose cancel state it also exposes.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.vfs.ProgressListener;

class MoveProgressListener implements ProgressListener {

	final MoveVisitor visitor;

	MoveProgressListener(final MoveVisitor visitor) {

		this.visitor = visitor;
	}

	@Override
	public void onProgress(long bytesCopied) {

		visitor.bytesMoved += bytesCopied;
		visitor.task.reportProgress(visitor.bytesMoved, visitor.filesMoved);
	}

	@Override
	public boolean isCancelled() {

		return visitor.task.isCancelled();
	}
}
