/*
 * Kernel-level file watch that forwards each event to every DirObserver subscribed in the shared
 * WatchEntry holding this watch.
 */
package eu.zaldarex.operator.utils;

import android.os.FileObserver;

import eu.zaldarex.operator.Logger;

final class InotifyObserver extends FileObserver {

	InotifyObserver(String path, int mask) {
		super(path, mask);
	}

	@Override
	public void onEvent(int event, String path) {
		Logger.debugFormatIf(false, "INotify event \"%d\", path \"%s\"", event, path);

		// Masks off flag bits outside ALL_EVENTS; an event left with no event bits is not
		// forwarded.
		event = event & FileObserver.ALL_EVENTS;
		if (event > 0) {
			// notify registered observers
			synchronized (DirObserver.observers) {
				for (WatchEntry e : DirObserver.observers) {
					if (e.observer == this) {
						for (DirObserver o : e.observers) {
							o.onEvent(event, path);
						}

						break;
					}
				}
			}

		}
	}

}
