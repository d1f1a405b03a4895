/*
 * Forwards file-system notifications for one watched path to its VFileSystem, and publishes its
 * own changes through ObserverRegistry under this observer's identifier.
 */
package eu.zaldarex.operator.utils;

import eu.zaldarex.operator.vfs.VFileSystem;

public class VfsPathObserver extends RegistryObserver {

	private VFileSystem fileSystem;
	private String watchedPath;

	public VfsPathObserver(VFileSystem fs, String name) {
		super(name);
		this.fileSystem = fs;
	}

	public void setWatchedPath(String path) {
		this.watchedPath = path;
	}

	@Override
	public void onDirChanged(String path) {
		if (ValueUtils.equalsNonBlank(watchedPath, path)) {
			fileSystem.notifyDirChanged(path);
		}
	}

	@Override
	public void onDeleted(String path) {
		// A deletion affects the watched path when it is that path or one of its ancestors;
		// deleting a direct child only changes the watched directory's listing.
		if (ValueUtils.equalsNullSafe(path, watchedPath)
			|| FileUtils.isChildPath(path, watchedPath)) {
			fileSystem.notifyDeleted(path);
		}
		else if (ValueUtils.equalsNullSafe(PathUtils.getParentPath(path), watchedPath)) {
			fileSystem.notifyDirChanged(path);
		}
	}

	public void notifyDirChanged(String path) {
		ObserverRegistry.getInstance().notifyDirChanged(getIdentifier(), path);
	}

	public void notifyDeleted(String path) {
		ObserverRegistry.getInstance().notifyDeleted(getIdentifier(), path);
	}

}
