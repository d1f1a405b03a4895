/*
 * Creates one directory on the filesystem named by a VFileLocation, run by AsyncService from an
 * intent built by createNewDirIntent. The constructor rejects a null location or a blank name.
 * execute opens the filesystem, asks it to create dirName and closes it in the finally block.
 * Because cancel makes doInBackground record success as false and AsyncTask then calls
 * onCancelled, the service gets failTask for a directory that could not be created.
 */
package eu.zaldarex.operator.task;

import android.content.Context;
import android.content.Intent;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.service.AsyncService.Operation;
import eu.zaldarex.operator.vfs.VFileLocation;
import eu.zaldarex.operator.vfs.VFileSystem;

public class NewDirTask extends OperatorTask {

	private String dirName;
	private VFileLocation token;

	public static Intent createNewDirIntent(final Context context, final int taskId,
			final VFileLocation token, final String dirName) {

		final Intent intent = new Intent(context, AsyncService.class);

		intent.putExtra("eu.zaldarex.operator.task_id", taskId);
		intent.putExtra("eu.zaldarex.operator.operation", Operation.NEW_DIR);
		// The directory name goes under the dst key and the location under dst_root.
		intent.putExtra("eu.zaldarex.operator.dst", dirName);
		intent.putExtra("eu.zaldarex.operator.dst_root",
				VFileLocation.format(token));

		return intent;
	}

	public NewDirTask(final AsyncService service, final int taskId, final VFileLocation token,
			final String dirName) {

		// No title or icons: the title stays null and both icon ids are -1.
		super(service, taskId);

		if (token == null) {
			throw new IllegalArgumentException("Destination filesystem can't be null");
		}

		if (ValueUtils.isBlank(dirName)) {
			throw new IllegalArgumentException("Destination dir can't be empty");
		}

		this.token = token;
		this.dirName = dirName;
	}

	/*
	 * (non-Javadoc)
	 * @see eu.zaldarex.operator.task.OperatorTask#execute()
	 */
	@Override
	protected void execute() {

		Logger.traceFormat("%s: creating dir \"%s\"", "NewDirTask", dirName);

		final VFileSystem fs = VFileLocation.createFileSystem(token, getService());

		try {

			// A directory that can't be created ends the task as failed, the way a cancel does.
			if (fs.createDirectory(this.dirName) == null) {
				cancel(false);
			}

		} finally {

			FileUtils.closeQuietly(fs);
		}
	}

}
