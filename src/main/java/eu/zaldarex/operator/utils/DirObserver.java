/*
 * Shares one inotify watch among every DirObserver registered on the same path: the static
 * observers list keeps one WatchEntry per path, holding its InotifyObserver and the subscribed
 * DirObserver instances. startWatching and stopWatching do nothing when repeated, through the
 * watching flag, so an instance is not added to an entry twice. The first registration for a path
 * creates and starts the watch; removing the last subscriber stops it and drops the entry.
 * Subclasses receive events through onEvent, dispatched by InotifyObserver.
 */
package eu.zaldarex.operator.utils;

import android.os.FileObserver;

import eu.zaldarex.operator.Logger;

import java.util.ArrayList;

public abstract class DirObserver {

	private boolean watching = false;
	private String path;

	public DirObserver(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public abstract void onEvent(int event, String fileName);

	public void startWatching() {
		if (!watching) {
			watching = true;
			register(path, this);
		}
	}

	public void stopWatching() {
		if (watching) {
			watching = false;
			unregister(path, this);
		}
	}

	/**
	 * Guarded by its own monitor, which InotifyObserver also locks while dispatching events.
	 */
	static final ArrayList<WatchEntry> observers = new ArrayList<>();

	private static void register(String path, DirObserver observer) {
		synchronized (observers) {
			for (WatchEntry e : observers) {
				if (ValueUtils.equalsNullSafe(e.path, path)) {
					e.observers.add(observer);
					Logger.debugIf(false, "REGISTERING DirObserver for \"" + path + "\", observers " + e.observers.size());
					return;
				}
			}

			// reached here - new element
			WatchEntry e = new WatchEntry();
			e.path = path;
			e.observer = new InotifyObserver(path, FileObserver.MODIFY | FileObserver.ATTRIB
				| FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
				| FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF
				| FileObserver.MOVE_SELF);

			e.observers.add(observer);
			e.observer.startWatching();

			observers.add(e);
			Logger.debugIf(false, "REGISTERING DirObserver for \"" + path + "\", observers " + e.observers.size());
		}
	}

	private static void unregister(String path, DirObserver observer) {
		synchronized (observers) {
			for (WatchEntry e : observers) {
				if (ValueUtils.equalsNullSafe(e.path, path)) {
					e.observers.remove(observer);
					Logger.debugIf(false, "UNREGISTERING DirObserver for \"" + path + "\", observers " + e.observers.size());
					if (e.observers.isEmpty()) {
						// destroy observer
						e.observer.stopWatching();
						observers.remove(e);
					}

					return;
				}
			}
		}
	}

	/**
	 * Drops this instance's subscription if it is still active when collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		stopWatching();

		super.finalize();
	}

}
