/*
 * One watched path, its native watch and the observers sharing it.
 */
package eu.zaldarex.operator.utils;

import android.os.FileObserver;

import java.util.ArrayList;

class WatchEntry {
    String path;
    FileObserver observer;
    ArrayList<DirObserver> observers = new ArrayList<>();
}
