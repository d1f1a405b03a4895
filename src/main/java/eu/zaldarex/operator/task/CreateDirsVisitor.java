/*
 * CopyTask uses this visitor when the source and destination roots match but srcFs is not
 * writable. Directories are recreated on dstFs through ActionHelper.resolveDirPath and tracked
 * with a stack, so each file's target is joined to the current rebuilt directory. Progress is
 * reported to the task against the totals it set before the walk.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.utils.ActionHelper;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.vfs.VFile;
import eu.zaldarex.operator.vfs.VFileTreeVisitor;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.PostVisitDirectoryResult;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.PreVisitDirectoryResult;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.VisitFileResult;

import java.util.Stack;

/**
 * Rebuilds the directory tree under destination and copies each file into it through dstFs.copy,
 * counting bytes only for files that were actually copied.
 */
class CreateDirsVisitor implements VFileTreeVisitor {

	final CopyTask task;
	/**
	 * dirStack holds the enclosing target directories. currentDir starts at the destination and is
	 * where files are copied to.
	 */
	private Stack<String> dirStack;
	private String currentDir;
	private long bytesCopied;
	private int filesCopied;

	CreateDirsVisitor(CopyTask task) {
		this.task = task;

		dirStack = new Stack<String>();
		currentDir = task.destination;
		bytesCopied = 0L;
		filesCopied = 0;
	}

	@Override
	public PreVisitDirectoryResult preVisitDirectory(VFile dir) {
		PreVisitDirectoryResult res;
		String fullDirPath = PathUtils.join(currentDir, dir.getDisplayName());
		// A null result stops the whole copy; otherwise this directory's entries go under the
		// returned path.
		String newDirPath = ActionHelper.resolveDirPath(task.dstFs, fullDirPath);

		if (newDirPath == null) {
			Logger.errorFormat("%s: can't create dir \"%s\"", "CopyTask", fullDirPath); //$NON-NLS-1$
			res = PreVisitDirectoryResult.TERMINATE;
		} else {
			// A created directory counts as one entry and adds its own size.
			filesCopied++;
			bytesCopied += dir.getSize();

			task.reportProgress(bytesCopied, filesCopied);

			// The matching pop in postVisitDirectory restores the parent once this directory's
			// children are done.
			dirStack.push(currentDir);
			currentDir = newDirPath;
			res = (task.isCancelled() ? PreVisitDirectoryResult.TERMINATE : PreVisitDirectoryResult.CONTINUE);
		}

		return res;
	}

	@Override
	public PostVisitDirectoryResult postVisitDirectory(VFile dir) {
		currentDir = dirStack.pop();
		return (task.isCancelled() ? PostVisitDirectoryResult.TERMINATE : PostVisitDirectoryResult.CONTINUE);
	}

	@Override
	public VisitFileResult visitFile(VFile file) {
		String to = PathUtils.join(currentDir, file.getDisplayName());
		// The source path comes from the visited file while the copy runs on dstFs; this works
		// because CopyTask uses this visitor only when both roots match.
		boolean copied = task.dstFs.copy(file.getPath(), to);
		VisitFileResult res = (copied ? VisitFileResult.CONTINUE : VisitFileResult.TERMINATE);

		// A failed copy is not counted, and it terminates the walk.
		if (copied) {
			filesCopied++;
			bytesCopied += file.getSize();
			task.reportProgress(bytesCopied, filesCopied);
		}

		// Cancellation takes precedence over a successful copy.
		return (task.isCancelled() ? VisitFileResult.TERMINATE : res);
	}

}
