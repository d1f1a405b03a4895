package eu.zaldarex.operator.vfs;

/**
 * Receives the notifications a VFileSystem sends through notifyDirChanged and notifyDeleted.
 */
public interface FileChangeListener
{
	/**
	 * Notifies the listener that the contents of the monitored
	 * directory changed.
	 *
	 * @param strDir the directory that was changed.
	 */
	public void onDirChanged(String strDir);

	/**
	 * Notifies the listener that the file or directory being monitored
	 * was deleted or moved away.
	 *
	 * @param strPath path of the deleted directory or file.
	 */
	public void onDeleted(String strPath);
}
