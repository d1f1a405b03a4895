/*
 * Copies a selection into a destination directory, and execute picks one of three strategies. It
 * opens srcFs and dstFs from their roots, the visitors reach them through these package-visible
 * fields, and both are closed afterwards. The two tree-rebuilding strategies first walk the
 * selection with CopyTreeListener to set the progress maximum, then walk it again with
 * CopyRecursiveVisitor or CreateDirsVisitor. The writable same-root case uses CopyFilesVisitor
 * with one progress step per selected entry.
 */
package eu.zaldarex.operator.task;

import android.content.Context;
import android.content.Intent;

import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.vfs.CancellableTreeVisitor;
import eu.zaldarex.operator.vfs.TreeTotals;
import eu.zaldarex.operator.vfs.VFileLocation;
import eu.zaldarex.operator.vfs.VFileSystem;
import eu.zaldarex.operator.vfs.VFileTreeWalker;

public class CopyTask extends OperatorTask {

	/**
	 * Both stay null until execute opens them, so the visitors can only work inside execute.
	 */
	VFileSystem srcFs;
	VFileSystem dstFs;

	private FileSelection selection;
	/**
	 * Target directory on dstFs; copied entries are placed under it by their display names.
	 */
	String destination;

	private VFileLocation srcRoot;
	private VFileLocation dstRoot;

	public CopyTask(AsyncService service, int taskId, VFileLocation srcRoot, VFileLocation dstRoot, FileSelection selection, String destination) {
		super(service, taskId, R.string.copy_task_title, R.drawable.stat_notify_copy, R.drawable.ic_notify_copy);

		if (selection == null) {
			throw new NullPointerException("selection"); //$NON-NLS-1$
		}

		if (ValueUtils.isBlank(destination)) {
			throw new IllegalArgumentException("destination"); //$NON-NLS-1$
		}

		if (srcRoot == null) {
			throw new NullPointerException("src"); //$NON-NLS-1$
		}

		if (dstRoot == null) {
			throw new NullPointerException("dst"); //$NON-NLS-1$
		}

		this.selection = selection;
		this.destination = destination;
		this.srcRoot = srcRoot;
		this.dstRoot = dstRoot;
	}

	public static Intent createIntent(Context context, int taskId, VFileLocation srcFs, VFileLocation dstFs, FileSelection selection, String destination) {
		Intent intent = new Intent(context, AsyncService.class);

		intent.putExtra("eu.zaldarex.operator.task_id", taskId);
		intent.putExtra("eu.zaldarex.operator.operation", AsyncService.Operation.COPY);
		intent.putExtra("eu.zaldarex.operator.selection", ValueUtils.toJson(selection));
		intent.putExtra("eu.zaldarex.operator.dst", destination);
		intent.putExtra("eu.zaldarex.operator.src_root", VFileLocation.format(srcFs));
		intent.putExtra("eu.zaldarex.operator.dst_root", VFileLocation.format(dstFs));

		return intent;
	}

	/**
	 * Returns null if cancelled during the scan so that callers skip the copy walk; otherwise it
	 * returns the totals the listener gathered.
	 */
	private TreeTotals scanTotals() {
		CancellableTreeVisitor listener = new CopyTreeListener(this);

		VFileTreeWalker.walkRoots(srcFs, selection, listener);

		if (isCancelled()) {
			return null;
		}

		return listener.getCounter();
	}

	private void copyRecursively() {
		Logger.traceFormat("%s: recursiveCopy", "CopyTask"); //$NON-NLS-1$

		TreeTotals tot = scanTotals();

		if (tot == null) {
			return;
		}

		// The scanned byte and file totals become the progress maximum, which the visitor's
		// running counts then approach.
		updateProgress(tot.totalSize, tot.fileCount);

		VFileTreeWalker.walkRoots(srcFs, selection, new CopyRecursiveVisitor(this));
	}

	private void createDirsAndCopyFiles() {
		Logger.traceFormat("%s: createDirsAndCopyFiles", "CopyTask"); //$NON-NLS-1$

		TreeTotals tot = scanTotals();

		if (tot == null) {
			return;
		}

		updateProgress(tot.totalSize, tot.fileCount);

		VFileTreeWalker.walkRoots(srcFs, selection, new CreateDirsVisitor(this));
	}

	private void copyDirsAndCopyFiles() {
		Logger.traceFormat("%s: copyDirsAndCopyFiles", "CopyTask"); //$NON-NLS-1$

		// No scan is done here, and the maximum is the number of selected entries. Three selected
		// entries advance 1/3, 2/3 and 3/3 as each top-level entry is copied.
		updateProgress(selection.getCount(), selection.getCount());

		VFileTreeWalker.walkRoots(srcFs, selection, new CopyFilesVisitor(this));
	}

	@Override
	protected void execute() {
		srcFs = VFileLocation.createFileSystem(srcRoot, getService());
		dstFs = VFileLocation.createFileSystem(dstRoot, getService());

		// Only this root comparison and the state of srcFs decide the strategy.
		boolean sameFs = srcRoot.matches(dstRoot);

		try {
			// If the roots differ or srcFs is not ready, every file is streamed between the
			// filesystems. Otherwise copy runs on srcFs when it is writable, or the
			// directories are rebuilt and the files copied through dstFs.
			if (!sameFs || !srcFs.isReady()) {
				copyRecursively();
			} else {
				if (srcFs.isWritable()) {
					copyDirsAndCopyFiles();
				} else {
					createDirsAndCopyFiles();
				}
			}
		} finally {
			// Both are closed in finally, so they are released even when a walk throws.
			FileUtils.closeQuietly(srcFs);
			FileUtils.closeQuietly(dstFs);
		}
	}

}
