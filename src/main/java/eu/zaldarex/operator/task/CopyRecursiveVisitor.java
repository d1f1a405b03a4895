/*
 * Copies selected trees between two filesystems by reading each file from srcFs and writing it to
 * dstFs, recreating directories under the task's destination as it goes. currentDir is the target
 * directory for the entry being visited. dirStack saves the parent on each directory entry so that
 * postVisitDirectory can restore it. bytesCopied and filesCopied are shared with
 * CopyProgressListener, which adds streamed bytes while a file is being written.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.utils.ActionHelper;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.vfs.ProgressListener;
import eu.zaldarex.operator.vfs.VFile;
import eu.zaldarex.operator.vfs.VFileTreeVisitor;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.PostVisitDirectoryResult;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.PreVisitDirectoryResult;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.VisitFileResult;

import java.io.InputStream;
import java.util.Stack;

class CopyRecursiveVisitor implements VFileTreeVisitor {

	final CopyTask task;
	private Stack<String> dirStack;
	private String currentDir;
	long bytesCopied;
	int filesCopied;
	private ProgressListener progressListener;

	CopyRecursiveVisitor(CopyTask task) {
		this.task = task;

		dirStack = new Stack<String>();
		currentDir = task.destination;
		bytesCopied = 0L;
		filesCopied = 0;

		progressListener = new CopyProgressListener(this);
	}

	@Override
	public PreVisitDirectoryResult preVisitDirectory(VFile dir) {
		PreVisitDirectoryResult res;

		// A symlinked directory is counted with its size but is neither recreated nor entered.
		// SKIP keeps the walker out of it, and nothing is pushed on dirStack for it.
		if (dir.isSymlink()) {
			bytesCopied += dir.getSize();
			filesCopied++;

			task.reportProgress(bytesCopied, filesCopied);

			res = (task.isCancelled() ? PreVisitDirectoryResult.TERMINATE : PreVisitDirectoryResult.SKIP);
		} else {
			String fullDirPath = PathUtils.join(currentDir, dir.getDisplayName());
			// Children go under the path returned here rather than under fullDirPath. A null
			// result terminates the whole walk.
			String newDirPath = ActionHelper.resolveDirPath(task.dstFs, fullDirPath);

			if (newDirPath == null) {
				Logger.errorFormat("%s: can't create dir \"%s\"", "CopyTask", fullDirPath); //$NON-NLS-1$
				res = PreVisitDirectoryResult.TERMINATE;
			} else {
				bytesCopied += dir.getSize();
				filesCopied++;

				task.reportProgress(bytesCopied, filesCopied);
				// The push comes before the switch so that postVisitDirectory can pop back to the
				// parent; pushes and pops must stay paired.
				dirStack.push(currentDir);
				currentDir = newDirPath;

				res = (task.isCancelled() ? PreVisitDirectoryResult.TERMINATE : PreVisitDirectoryResult.CONTINUE);
			}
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
		VisitFileResult res;

		// A symlinked file raises only the file count: no bytes are added and nothing is written.
		if (file.isSymlink()) {
			filesCopied++;

			task.reportProgress(bytesCopied, filesCopied);

			res = (task.isCancelled() ? VisitFileResult.TERMINATE : VisitFileResult.CONTINUE);
		} else {
			String fullFilePath = PathUtils.join(currentDir, file.getDisplayName());

			InputStream is = task.srcFs.openStream(file.getPath());

			if (is == null) {
				Logger.errorFormat("%s: can't read file \"%s\"", "CopyTask", file.getPath()); //$NON-NLS-1$
				res = VisitFileResult.TERMINATE;
			} else {
				// While write runs, progressListener adds the streamed bytes. filesCopied rises
				// after write returns, whether or not it succeeded, and a failed write terminates
				// the walk.
				res = (task.dstFs.write(fullFilePath, is, progressListener) ? VisitFileResult.CONTINUE : VisitFileResult.TERMINATE);
				filesCopied++;

				task.reportProgress(bytesCopied, filesCopied);

				if (task.isCancelled()) {
					res = VisitFileResult.TERMINATE;
				}
			}
		}

		return res;
	}

}
