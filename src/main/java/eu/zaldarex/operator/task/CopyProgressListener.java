/*
 * Receives byte counts while a file is being written. It adds each reported amount to the
 * visitor's running byte total, reports that total together with the file count, and reads
 * cancellation from the task.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.vfs.ProgressListener;

class CopyProgressListener implements ProgressListener {

	final CopyRecursiveVisitor visitor;

	CopyProgressListener(CopyRecursiveVisitor visitor) {
		this.visitor = visitor;
	}

	@Override
	public void onProgress(long bytesCopied) {
		visitor.bytesCopied += bytesCopied;
		visitor.task.reportProgress(visitor.bytesCopied, visitor.filesCopied);
	}

	@Override
	public boolean isCancelled() {
		return visitor.task.isCancelled();
	}

}
