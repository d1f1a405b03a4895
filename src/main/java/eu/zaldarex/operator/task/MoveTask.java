/*
 * Moves a selection of entries into dstDir, run by AsyncService from an intent built by
 * createMoveIntent. execute opens a filesystem for each location and, when the two locations
 * match, first tries fastMove, which renames each entry in place. If the locations differ or a
 * rename fails, copyAndDelete counts the tree with MoveScanner, sets the totals, and walks the
 * selection again with MoveVisitor, which copies each file and deletes its source. Both
 * filesystems are closed in the finally block on every path out of execute.
 */
package eu.zaldarex.operator.task;

import android.content.Context;
import android.content.Intent;

import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.service.AsyncService.Operation;
import eu.zaldarex.operator.utils.ActionHelper;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.vfs.CancellableTreeVisitor;
import eu.zaldarex.operator.vfs.TreeTotals;
import eu.zaldarex.operator.vfs.VFile;
import eu.zaldarex.operator.vfs.VFileLocation;
import eu.zaldarex.operator.vfs.VFileSystem;
import eu.zaldarex.operator.vfs.VFileTreeWalker;

import java.util.Collection;

public class MoveTask extends OperatorTask {

	/**
	 * Package-visible so MoveVisitor can read them; the filesystems are set only in execute and
	 * closed when it returns.
	 */
	String dstDir;
	VFileSystem srcFs;
	VFileSystem dstFs;

	private FileSelection selection;

	private VFileLocation srcToken;
	private VFileLocation dstToken;

	/**
	 * Locations are stored as formatted strings and the selection as JSON, so every argument fits
	 * into intent extras.
	 */
	public static Intent createMoveIntent(final Context context, final int taskId,
			final VFileLocation srcToken, final VFileLocation dstToken,
			final FileSelection selection, final String path) {

		final Intent intent = new Intent(context, AsyncService.class);
		intent.putExtra("eu.zaldarex.operator.task_id", taskId);
		intent.putExtra("eu.zaldarex.operator.operation", Operation.MOVE);
		intent.putExtra("eu.zaldarex.operator.src_root", VFileLocation.format(srcToken));
		intent.putExtra("eu.zaldarex.operator.dst_root", VFileLocation.format(dstToken));
		intent.putExtra("eu.zaldarex.operator.selection", ValueUtils.toJson(selection));
		intent.putExtra("eu.zaldarex.operator.dst", path);

		return intent;
	}

	public MoveTask(final AsyncService service, final int taskId,
			final VFileLocation srcToken, final VFileLocation dstToken,
			final FileSelection selection, final String dstDir) {

		super(service, taskId, R.string.move_task_title, R.drawable.stat_notify_move, R.drawable.ic_notify_move);

		// All checks run before any field is set, so a rejected task holds no state.
		if (selection == null) {
			throw new NullPointerException("selection");
		}

		if (ValueUtils.isBlank(dstDir)) {
			throw new IllegalArgumentException("dstDir");
		}

		if (srcToken == null) {
			throw new NullPointerException("srcToken");
		}

		if (dstToken == null) {
			throw new NullPointerException("dstToken");
		}

		this.srcToken = srcToken;
		this.dstToken = dstToken;
		this.selection = selection;
		this.dstDir = dstDir;
	}

	/**
	 * @return true if the operation was completed immediately
	 */
	private boolean fastMove() {

		boolean result = false;

		Logger.traceFormat("%s: fastMove", "MoveTask");
		// A null listing of the base path makes fastMove report false, and the move falls back to
		// copy and delete.
		final Collection<VFile> files = srcFs.listFiles(selection.getBasePath());

		if (files != null) {

			int count = 0;

			for (String relPath : selection.getPaths()) {

				final VFile file = ActionHelper.findFile(files, relPath);

				// An entry missing from the listing is logged and skipped; it does not make
				// fastMove fail.
				if (file == null) {
					Logger.errorFormat("%s: fast move can't find file \"%s\"", "MoveTask", relPath);
					continue;
				}

				// Each entry lands directly in dstDir under its display name.
				final String fullPath = PathUtils.join(dstDir, file.getDisplayName());

				// The first rename that fails returns false at once; entries renamed before it
				// stay at the destination.
				if (!srcFs.rename(file.getPath(), fullPath)) {
					Logger.traceFormat("%s: fastMove failed", "MoveTask");
					return result;
				}

				// Totals here are item counts, not bytes: with 3 entries the service gets
				// updateProgress(3, 3), then reportProgress(1, 1), (2, 2) and (3, 3).
				if (1 == ++count) {
					updateProgress(selection.getCount(), selection.getCount());
				}

				reportProgress(count, count);
			}

			// Reached even when some entries were skipped or the selection was empty.
			result = true;
		}

		return result;
	}

	private void copyAndDelete() {

		Logger.traceFormat("%s: copyAndDelete", "MoveTask");
		// The full tree is walked once just to count, so the progress totals are known before
		// anything moves.
		final TreeTotals totals = scanTotals();

		// A null result means the task was cancelled during the scan, and nothing is moved.
		if (totals != null) {
			updateProgress(totals.totalSize, totals.fileCount);
			VFileTreeWalker.walkRoots(srcFs, this.selection, new MoveVisitor(this));
		}
	}

	private TreeTotals scanTotals() {

		final CancellableTreeVisitor scanner = new MoveScanner(this);
		VFileTreeWalker.walkRoots(srcFs, this.selection, scanner);

		// The totals are dropped on cancel, since a partial count would give wrong totals.
		return isCancelled() ? null : scanner.getCounter();
	}

	/*
	 * (non-Javadoc)
	 * @see eu.zaldarex.operator.task.OperatorTask#execute()
	 */
	@Override
	protected void execute() {

		this.srcFs = VFileLocation.createFileSystem(srcToken, this.getService());
		this.dstFs = VFileLocation.createFileSystem(dstToken, this.getService());

		try {

			// Without a filesystem for either location the task only logs and moves nothing.
			if (this.srcFs == null || this.dstFs == null) {
				Logger.errorFormat("Invalid file system token");
				return;
			}

			// Renaming only applies within one location; when the tokens don't match the move goes
			// straight to copy and delete.
			if (srcToken.matches(dstToken)) {
				if (fastMove()) {
					return;
				}
			}

			copyAndDelete();

		} finally {

			FileUtils.closeQuietly(this.srcFs);
			FileUtils.closeQuietly(this.dstFs);
		}

	}

}
