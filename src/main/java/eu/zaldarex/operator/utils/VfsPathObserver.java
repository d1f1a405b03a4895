package eu.zaldarex.operator.utils;

import eu.zaldarex.operator.vfs.VFileSystem;

public class VfsPathObserver extends DirObserver2 {

	private VFileSystem tree;
	private String watchedPath;

	public VfsPathObserver(VFileSystem fs, String name) {
		super(name);
		this.tree = fs;
	}

	/**
	 * watchedPath stays null until this is called; the constructor does not set it.
	 */
	public void setName(String name) {
		this.watchedPath = name;
	}

	@Override
	public void onDirChanged(String path) {
		// Forwards only when the changed path equals the watched path.
		if (ValueUtils.startsWithPath(watchedPath, path)) {
			tree.notifyDirChanged(path);
		}
	}

	@Override
	public void onDeleted(String path) {
		// Deleting the watched path or one of its ancestors is a deletion; deleting a direct child
		// is a directory change.
		if (ValueUtils.equalsNullSafe(path, watchedPath)
			|| FileUtils.isChildPath(path, watchedPath)) {
			tree.notifyDeleted(path);
		}
		else if (ValueUtils.equalsNullSafe(PathUtils.getParentPath(path), watchedPath)) {
			tree.notifyDirChanged(path);
		}
	}

	public void watch(String path) {
		ObserverRegistry.getInstance().notifyDirChanged(getIdentifier(), path);
	}

	public void unwatch(String path) {
		ObserverRegistry.getInstance().notifyDeleted(getIdentifier(), path);
	}

}
