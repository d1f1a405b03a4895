package eu.zaldarex.operator.vfs;

import eu.zaldarex.operator.Logger;

import java.io.Closeable;
import java.io.InputStream;
import java.util.Collection;

/**
 * Base for all file systems. Holds one change listener, the last recorded error and a closed flag.
 */
public abstract class VFileSystem implements Closeable
{
	private FileChangeListener listener;
	private boolean closed = false;
	private Exception error;

	/**
	 * Only one listener is kept. Setting a new one replaces the old, and null stops notifications.
	 */
	public void setListener(FileChangeListener listener)
	{
		this.listener = listener;
	}

	public abstract boolean isConnected();

	/**
	 * Returns the last error recorded via setError().
	 *
	 * @return The last recorded error, or null.
	 */
	public Exception getError()
	{
		return error;
	}

	public abstract boolean isWritable();

	/**
	 * Create a directory at strPath and return the path
	 * information. Will return a null on failure.
	 *
	 * @param strPath the path where the directory should be created.
	 *
	 * @return null if not succeeded, the full path to the newly
	 *         created directory on success.
	 */
	public abstract String createDirectory(String strPath);

	/**
	 * Deletes an entry from the filesystem at strPath. Returns
	 * true if successful, false if not.
	 *
	 * @param strPath path to the entry to delete
	 * @return true on success, false on failure.
	 */
	public abstract boolean delete(String strPath);

	/**
	 * Records an exception so it can be read later via getError().
	 *
	 * @param e the Exception that was received.
	 */
	protected void setError(Exception e)
	{
		// Overwrites any earlier error. Nothing here clears it.
		error = e;
	}

	public abstract boolean isReady();

	/**
	 * Writes the given InputStream to Destination Path.
	 *
	 * @param strDestPath the destination Path to copy to.
	 * @param input the inputstream to copy from.
	 * @param onProgress receives progress and is checked for cancelling.
	 *
	 * @return true if the copy was successfull.
	 */
	public abstract boolean write(String strDestPath, InputStream input, ProgressListener onProgress);

	public abstract boolean copy(String strSrc, String strDest);

	/**
	 * Watches strPath for changes and reports them to the listener.
	 * A null path stops watching.
	 *
	 * @param strPath path to watch for changes
	 */
	public abstract void watchDirectory(String strPath);

	public abstract boolean move(String strFrom, String strTo);

	public abstract VFile getFile(String strPath);

	public abstract boolean rename(String strFrom, String strTo);

	@Override
	public void close()
	{
		// After close, notifications are dropped because the listener is null. The flag stops
		// finalize from closing a second time.
		closed = true;
		listener = null;
	}

	public abstract Collection<VFile> listFiles(String path);

	public abstract InputStream openStream(String strPath);

	@Override
	protected void finalize()
		throws Throwable
	{
		try
		{
			// A file system that is never closed is closed at finalization. super.finalize still
			// runs if close throws.
			if (!closed)
			{
				close();
			}
		}
		finally
		{
			super.finalize();
		}
	}

	public void notifyDirChanged(String strPath)
	{
		// Without a listener the event is silently dropped.
		if (null != listener)
		{
			Logger.traceFormat("%s: dir change \"%s\"", "VFileSystem", strPath);
			listener.onDirChanged(strPath);
		}
	}

	public void notifyDeleted(String strPath)
	{
		if (null != listener)
		{
			Logger.traceFormat("%s: delete \"%s\"", "VFileSystem", strPath);
			listener.onDeleted(strPath);
		}
	}
}
