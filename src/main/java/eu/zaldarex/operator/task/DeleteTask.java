/*
 * execute opens the filesystem from the root, picks deleteTree or deleteFiles by isConnected, and
 * closes the filesystem in finally. The tree path totals the selection with DeleteTreeListener and
 * then walks it again with DeleteVisitor. The flat path deletes each selected path directly and
 * counts only the deletes that succeed.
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

/**
 * Deletes the selection. A connected filesystem is walked as trees, and otherwise each selected
 * path goes to delete.
 */
public class DeleteTask extends OperatorTask {

	VFileSystem fs;
	private VFileLocation root;
	private FileSelection selection;

	public DeleteTask(AsyncService service, int taskId, VFileLocation root, FileSelection selection) {
		super(service, taskId, R.string.delete_task_title, R.drawable.stat_notify_delete, R.drawable.ic_notify_delete);

		// Only selection is checked here; root goes to createFileSystem as given, and execute
		// handles a null filesystem by logging.
		if (selection == null) {
			throw new IllegalArgumentException("Selection can't be null"); //$NON-NLS-1$
		}

		this.root = root;
		this.selection = selection;
	}

	public static Intent createIntent(Context context, int taskId, VFileLocation root, FileSelection selection) {
		Intent intent = new Intent(context, AsyncService.class);

		intent.putExtra("eu.zaldarex.operator.task_id", taskId);
		intent.putExtra("eu.zaldarex.operator.operation", AsyncService.Operation.DELETE);
		intent.putExtra("eu.zaldarex.operator.selection", ValueUtils.toJson(selection));
		intent.putExtra("eu.zaldarex.operator.src_root", VFileLocation.format(root));

		return intent;
	}


	/**
	 * The maximum is the selection count, and only successful deletes advance progress. With 3
	 * paths where the second fails, progress goes to 1/3 and then 2/3 and stays there.
	 */
	private void deleteFiles(VFileSystem fs, FileSelection selection) {
		String basePath = this.selection.getBasePath();

		updateProgress(this.selection.getCount(), this.selection.getCount());

		int done = 0;

		for (String p : this.selection.getPaths()) {
			if (isCancelled()) {
				// A cancel stops before the next path; paths already deleted stay deleted.
				break;
			}

			String path = this.selection.resolvePath(p);

			Logger.traceFormat("%s: deleting \"%s\"", "DeleteTask", path); //$NON-NLS-1$

			if (fs.delete(path)) {
				++done;

				reportProgress(done, done);
			} else {
				Logger.errorFormat("%s: delete failed \"%s\"", "DeleteTask", path); //$NON-NLS-1$
			}
		}
	}

	private void deleteTree(VFileSystem fs, FileSelection selection) {
		CancellableTreeVisitor listener = new DeleteTreeListener(this);
		VFileTreeWalker.walkRoots(fs, selection, listener);
		// A cancel during the scan skips the delete walk entirely, so nothing is removed.
		if (!isCancelled()) {
			TreeTotals counter = listener.getCounter();

			updateProgress(counter.totalSize, counter.fileCount);

			VFileTreeWalker.walkRoots(fs, this.selection, new DeleteVisitor(this));
		}
	}

	@Override
	protected void execute() {
		fs = VFileLocation.createFileSystem(root, getService());

		// A null filesystem is only logged, with no progress set and nothing to close.
		if (fs == null) {
			Logger.errorFormat("Invalid file system token"); //$NON-NLS-1$
		} else {
			try {
				if (fs.isConnected()) {
					deleteTree(fs, selection);
				} else {
					deleteFiles(fs, selection);
				}
			} finally {
				FileUtils.closeQuietly(fs);
			}
		}
	}

}
