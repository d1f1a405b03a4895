/*
 * Copy-then-delete walk for MoveTask. currentDir follows the walk on the destination side:
 * preVisitDirectory resolves or creates the matching destination directory and pushes the previous
 * one, and postVisitDirectory pops it back and deletes the emptied source directory. Files are
 * streamed to dstFs with progressListener adding their bytes as they go, and a source file is
 * deleted only after its copy is written. Symlinks are skipped, neither copied nor deleted. A
 * failed read, create, write or delete ends the walk with TERMINATE.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.utils.ActionHelper;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.vfs.VFile;
import eu.zaldarex.operator.vfs.VFileTreeVisitor;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.PostVisitDirectoryResult;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.PreVisitDirectoryResult;
import eu.zaldarex.operator.vfs.VFileTreeVisitor.VisitFileResult;

import java.io.InputStream;
import java.util.Stack;

class MoveVisitor implements VFileTreeVisitor {

	final MoveTask task;
	/**
	 * Destination directory for the entries now being visited, starting at the task's dstDir;
	 * dirStack holds the ones above it.
	 */
	private String currentDir;
	private Stack<String> dirStack;
	/**
	 * Package-visible so MoveProgressListener can add copied bytes. Directories add their own size
	 * here, files add theirs through the listener, and filesMoved counts both.
	 */
	long bytesMoved;
	int filesMoved;
	private MoveProgressListener progressListener;

	MoveVisitor(final MoveTask task) {

		this.task = task;
		this.dirStack = new Stack<String>();
		this.currentDir = task.dstDir;
		this.bytesMoved = 0L;
		this.filesMoved = 0;
		this.progressListener = new MoveProgressListener(this);
	}

	@Override
	public PreVisitDirectoryResult preVisitDirectory(VFile dir) {

		final PreVisitDirectoryResult result;

		if (dir.isSymlink()) {

			result = task.isCancelled() ? PreVisitDirectoryResult.TERMINATE
					: PreVisitDirectoryResult.SKIP;

		} else {

			final String name = dir.getDisplayName();
			final String newPath = PathUtils.join(currentDir, name);
			final String combinedPath = ActionHelper
					.resolveDirPath(task.dstFs, newPath);

			if (ValueUtils.isBlank(combinedPath)) {

				Logger.errorFormat("%s: can't create dir \"%s\"", "MoveTask", newPath);
				result = PreVisitDirectoryResult.TERMINATE;

			} else {

				bytesMoved += dir.getSize();
				filesMoved++;
				task.reportProgress(bytesMoved, filesMoved);

				// This push and the pop in postVisitDirectory must pair up, so postVisitDirectory
				// may only be called for directories this method let the walker enter.
				dirStack.push(currentDir);
				currentDir = combinedPath;

				result = task.isCancelled() ? PreVisitDirectoryResult.TERMINATE
						: PreVisitDirectoryResult.CONTINUE;
			}
		}

		return result;
	}

	@Override
	public PostVisitDirectoryResult postVisitDirectory(VFile dir) {

		final PostVisitDirectoryResult result;

		// Restore the parent destination before deleting, so the next sibling lands in the right
		// place even if this delete fails.
		currentDir = dirStack.pop();

		if (!this.task.srcFs.delete(dir.getPath())) {

			Logger.errorFormat("%s: can't delete dir \"%s\"", "MoveTask", dir.getPath());
			result = PostVisitDirectoryResult.TERMINATE;

		} else {

			result = task.isCancelled() ? PostVisitDirectoryResult.TERMINATE
					: PostVisitDirectoryResult.CONTINUE;
		}
		return result;
	}

	@Override
	public VisitFileResult visitFile(VFile file) {

		final VisitFileResult result;

		if (file.isSymlink()) {

			result = task.isCancelled() ? VisitFileResult.TERMINATE
					: VisitFileResult.CONTINUE;

		} else {

			final String name = file.getDisplayName();
			final String newPath = PathUtils.join(currentDir, name);
			final InputStream stream = task.srcFs.openStream(file.getPath());

			if (stream == null) {
				Logger.errorFormat("%s: can't read file \"%s\"", "MoveTask", file.getPath());
				result = VisitFileResult.TERMINATE;

			} else {

				boolean success = false;

				// the source is only removed once the copy has been written
				if (this.task.dstFs.write(newPath, stream, progressListener)) {
					success = this.task.srcFs.delete(file.getPath());
				}

				if (success) {

					// Bytes were already counted by the listener during the write; only the item
					// count changes here.
					filesMoved++;
					task.reportProgress(bytesMoved, filesMoved);
				}

				// After a failed source delete the written copy stays at the destination and the
				// walk stops.
				result = success && !task.isCancelled()
						? VisitFileResult.CONTINUE
						: VisitFileResult.TERMINATE;
			}
		}

		return result;
	}
}
