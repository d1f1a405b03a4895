/*
 * Deletes a walked file tree one item at a time: visitFile removes files, postVisitDirectory
 * removes directories, and preVisitDirectory removes symlinked directories at once and returns
 * SKIP. Each successful delete adds the item's size and one item to the running totals, which go
 * to DeleteTask.reportProgress; that call may also block while the task is paused. A failed delete
 * is only logged and the walk goes on. Every callback returns TERMINATE once the task is
 * cancelled.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.vfs.VFile;
import eu.zaldarex.operator.vfs.VFileTreeVisitor;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.PostVisitDirectoryResult;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.PreVisitDirectoryResult;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.VisitFileResult;

class DeleteVisitor implements VFileTreeVisitor {

	/**
	 * Running totals of successful deletes only; each directory and link counts as one item, with
	 * its own reported size.
	 */
	private long bytesDeleted;
	private int filesDeleted;

	final DeleteTask task;

	DeleteVisitor(final DeleteTask task) {

		this.task = task;
		this.bytesDeleted = 0L;
		this.filesDeleted = 0;
	}

	@Override
	public PreVisitDirectoryResult preVisitDirectory(VFile dir) {

		final PreVisitDirectoryResult result;

		// links are removed themselves, their targets are not descended into
		if (dir.isSymlink()) {
			if (this.task.fs.delete(dir.getPath())) {
				bytesDeleted += dir.getSize();
				filesDeleted++;
				task.reportProgress(bytesDeleted, filesDeleted);
			} else {
				Logger.errorFormat("%s: delete failed \"%s\"", "DeleteTask", dir.getPath());
			}

			result = task.isCancelled() ? PreVisitDirectoryResult.TERMINATE
					: PreVisitDirectoryResult.SKIP;

		} else {
			// Real directories are not deleted here: the walker is let in, and the directory
			// itself is removed in postVisitDirectory.
			result = task.isCancelled() ? PreVisitDirectoryResult.TERMINATE
					: PreVisitDirectoryResult.CONTINUE;
		}

		return result;
	}

	@Override
	public VisitFileResult visitFile(VFile file) {

		if (this.task.fs.delete(file.getPath())) {

			bytesDeleted += file.getSize();
			filesDeleted++;
			task.reportProgress(bytesDeleted, filesDeleted);

		} else {
			Logger.errorFormat("%s: delete failed \"%s\"!", "DeleteTask", file.getPath());
		}

		// Cancellation is checked after every file, whether or not its delete worked.
		return task.isCancelled() ? VisitFileResult.TERMINATE : VisitFileResult.CONTINUE;
	}

	@Override
	public PostVisitDirectoryResult postVisitDirectory(VFile dir) {

		Logger.traceFormat("%s: deleting dir \"%s\"",
				"DeleteTask",
				dir.getPath());

		if (task.fs.delete(dir.getPath())) {

			bytesDeleted += dir.getSize();
			filesDeleted++;
			task.reportProgress(bytesDeleted, filesDeleted);

		} else {
			Logger.errorFormat("%s: delete failed \"%s\"", "DeleteTask", dir.getPath());
		}
		return task.isCancelled() ? PostVisitDirectoryResult.TERMINATE
				: PostVisitDirectoryResult.CONTINUE;
	}
}
