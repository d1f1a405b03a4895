package eu.zaldarex.operator.task;

import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.vfs.DepthTrackingVisitor;
import eu.zaldarex.operator.vfs.VFile;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.PostVisitDirectoryResult;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.PreVisitDirectoryResult;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.VisitFileResult;

/**
 * Works entirely on srcFs. A directory is handed whole to srcFs.copy and then skipped, and a file
 * is copied the same way. Only depth-0 entries advance progress.
 */
class CopyFilesVisitor extends DepthTrackingVisitor {

	final CopyTask task;
	private int count = 0;

	CopyFilesVisitor(CopyTask task) {
		this.task = task;
	}

	@Override
	public PreVisitDirectoryResult preVisitDirectory(VFile dir, int relativeDepth) {
		// SKIP stops the walker from descending, since copy has already handled the subtree. A
		// failed copy terminates the walk.
		PreVisitDirectoryResult res = (task.srcFs.copy(dir.getPath(), PathUtils.join(task.destination, dir.getDisplayName())) ? PreVisitDirectoryResult.SKIP : PreVisitDirectoryResult.TERMINATE);

		// Only top-level entries are counted, so the count tops out at selection.getCount(), the
		// total set by CopyTask.
		if (relativeDepth == 0) {
			++this.count;
			task.reportProgress(this.count, this.count);
		}

		return (task.isCancelled() ? PreVisitDirectoryResult.TERMINATE : res);
	}

	@Override
	public PostVisitDirectoryResult postVisitDirectory(VFile dir, int relativeDepth) {
		return (task.isCancelled() ? PostVisitDirectoryResult.TERMINATE : PostVisitDirectoryResult.CONTINUE);
	}

	@Override
	public VisitFileResult visitFile(VFile file, int relativeDepth) {
		VisitFileResult res = (task.srcFs.copy(file.getPath(), PathUtils.join(task.destination, file.getDisplayName())) ? VisitFileResult.CONTINUE : VisitFileResult.TERMINATE);

		if (relativeDepth == 0) {
			++this.count;
			task.reportProgress(this.count, this.count);
		}

		return (task.isCancelled() ? VisitFileResult.TERMINATE : res);
	}

}
