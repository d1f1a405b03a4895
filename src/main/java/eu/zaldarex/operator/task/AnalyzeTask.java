/*
 * Measures the direct children of one directory. A file counts with its own size, and a
 * subdirectory counts with the total size found by walking its whole tree; all results go into an
 * AnalyzeResult keyed by name. createIntent packs the task id, the ANALYZE operation, the
 * directory and the formatted root for AsyncService. execute opens the filesystem from the root
 * and closes it in a finally block.
 */
package eu.zaldarex.operator.task;

import android.content.Context;
import android.content.Intent;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.pojo.AnalyzeResult;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.vfs.TreeTotals;
import eu.zaldarex.operator.vfs.VFile;
import eu.zaldarex.operator.vfs.VFileLocation;
import eu.zaldarex.operator.vfs.VFileSystem;
import eu.zaldarex.operator.vfs.VFileTreeWalker;

import java.util.Collection;

public class AnalyzeTask extends OperatorTask {

	private String dir;
	private VFileLocation root;

	public AnalyzeTask(final AsyncService service, final int taskId, final VFileLocation root, final String dir) {
		super(service, taskId, R.string.analyze_task_title, -1, -1);

		this.dir = dir;

		if (ValueUtils.isBlank(dir)) {
			throw new IllegalArgumentException("Dir argument can't be empty"); //$NON-NLS-1$
		}

		if (root == null) {
			throw new IllegalArgumentException("Filesystem argument can't be empty"); //$NON-NLS-1$
		}

		this.root = root;
	}

	public static Intent createIntent(Context context, int taskId, VFileLocation root, String dir) {
		Intent intent = new Intent(context, AsyncService.class);

		intent.putExtra("eu.zaldarex.operator.task_id", taskId);
		intent.putExtra("eu.zaldarex.operator.operation", AsyncService.Operation.ANALYZE);
		intent.putExtra("eu.zaldarex.operator.dst", dir);
		intent.putExtra("eu.zaldarex.operator.dst_root", VFileLocation.format(root));

		return intent;
	}

	@Override
	protected void execute() {
		VFileSystem fs = VFileLocation.createFileSystem(root, getService());

		try {
			// A null listing or an early cancel returns without a result, and the finally block
			// still closes fs.
			Collection<VFile> files = fs.listFiles(this.dir);

			if (files == null || isCancelled()) {
				return;
			}

			// The maximum is the child count, so each child advances progress by one step however
			// large its subtree is. With 4 children, the steps run from 1 to 4.
			updateProgress(files.size(), files.size());

			AnalyzeResult result = new AnalyzeResult();

			result.dir = dir;

			int i = 0;

			for (VFile file : files) {
				if (isCancelled()) {
					return;
				}

				switch (file.getType()) {
					case DIR: {
						// Each directory gets a fresh listener, so its totals start from zero and
						// cover only that subtree; the listener ties the walker's cancel check to
						// this task.
						AnalyzeTreeListener listener = new AnalyzeTreeListener(this);

						VFileTreeWalker.walk(fs, file.getPath(), listener);

						TreeTotals counter = listener.getCounter();

						result.sizes.put(file.getName(), counter.totalSize);

						break;
					}

					case FILE:
						result.sizes.put(file.getName(), file.getSize());

						break;

					// Entries of any other type are left out of the sizes map but still advance
					// progress.
					default:
						break;
				}

				++i;

				reportProgress(i, i);
			}

			// A cancel inside the loop returns before this line, so a partial result is never set.
			setResult(result);
		} finally {
			FileUtils.closeQuietly(fs);
		}
	}

}
