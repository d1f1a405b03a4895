/*
 * Renames one entry in its own directory: execute joins the parent of srcPath with newName and
 * asks the filesystem to rename srcPath to that path. createRenameIntent sends the source split
 * into a parent directory and a one-entry FileSelection in JSON, while the constructor takes the
 * source as one full path. The constructor rejects a null location and a blank source or new name.
 * The filesystem is closed in the finally block, whether the rename worked or not.
 */
package eu.zaldarex.operator.task;

import android.content.Context;
import android.content.Intent;

import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.service.AsyncService.Operation;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.vfs.VFileLocation;
import eu.zaldarex.operator.vfs.VFileSystem;

public class RenameTask extends OperatorTask {

	private String newName;
	private String srcPath;
	private VFileLocation token;

	public static Intent createRenameIntent(final Context context, final int taskId,
			final VFileLocation token, final String src, final String newName) {

		// The selection's base path is the parent directory and its only entry is the file name,
		// e.g. a source in "/a/b" named "old.txt" gives base "/a/b" and entry "old.txt".
		String dir = PathUtils.getParentPath(src);
		FileSelection selection = new FileSelection(dir);
		selection.addPath(PathUtils.getFileName(src));

		final Intent intent = new Intent(context, AsyncService.class);

		intent.putExtra("eu.zaldarex.operator.task_id", taskId);
		intent.putExtra("eu.zaldarex.operator.operation", Operation.RENAME);
		intent.putExtra("eu.zaldarex.operator.src_root", VFileLocation.format(token));
		intent.putExtra("eu.zaldarex.operator.selection", ValueUtils.toJson(selection));
		intent.putExtra("eu.zaldarex.operator.dst", newName);

		return intent;
	}

	public RenameTask(final AsyncService service, final int taskId, final VFileLocation token,
			final String src,
			final String newName) {

		// No title or icons: the title stays null and both icon ids are -1.
		super(service, taskId);

		if (token == null) {
			throw new NullPointerException("token");
		}

		if (ValueUtils.isBlank(src)) {
			throw new IllegalArgumentException("src");
		}

		if (ValueUtils.isBlank(newName)) {
			throw new IllegalArgumentException("dstName");
		}

		this.token = token;
		this.srcPath = src;
		this.newName = newName;
	}

	/*
	 * (non-Javadoc)
	 * @see eu.zaldarex.operator.task.OperatorTask#execute()
	 */
	@Override
	protected void execute() {

		// newName is a bare name, not a path; the parent directory comes from srcPath, so the
		// entry stays in the folder it was in.
		final String dstPath = PathUtils.join(PathUtils.getParentPath(this.srcPath), this.newName);
		Logger.traceFormat("%s: renaming\"%s\" to \"%s\"", "RenameTask", this.srcPath, dstPath);

		final VFileSystem fs = VFileLocation.createFileSystem(this.token, getService());

		try {

			// A failed rename ends the task as failed, the way a cancel does.
			if (!fs.rename(srcPath, dstPath)) {
				cancel(false);
			}

		} finally {

			FileUtils.closeQuietly(fs);
		}
	}
}
