package eu.zaldarex.operator.vfs;

import android.os.FileObserver;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.utils.DirObserver;

/**
 * Forwards file observer events to the listener of a LocalFileSystem.
 */
class LocalFileObserver extends DirObserver
{
	final LocalFileSystem fileSystem;

	LocalFileObserver(LocalFileSystem fileSystem, String dir)
	{
		super(dir);
		this.fileSystem = fileSystem;
	}

	@Override
	public void onEvent(int nEvent, String strPath)
	{
		Logger.traceFormat("%s: event %d", "LocalFileSystem", nEvent);
		// Self-events are tested first. A deleted or moved watched path is then reported as a
		// deletion, even when change bits share the same mask.
		if ((nEvent & FileObserver.DELETE_SELF) > 0 || (nEvent & FileObserver.MOVE_SELF) > 0)
		{
			// The watched path itself was deleted or moved away.
			fileSystem.notifyDeleted(getPath());
		}
		else if ((nEvent & FileObserver.CREATE) > 0 || (nEvent & FileObserver.DELETE) > 0 ||
			(nEvent & FileObserver.ATTRIB) > 0 || (nEvent & FileObserver.MODIFY) > 0 ||
			(nEvent & FileObserver.CLOSE_WRITE) > 0 || (nEvent & FileObserver.MOVED_FROM) > 0 ||
			(nEvent & FileObserver.MOVED_TO) > 0)
		{
			// Something inside the watched directory changed.
			fileSystem.notifyDirChanged(getPath());
		}
	}
}
