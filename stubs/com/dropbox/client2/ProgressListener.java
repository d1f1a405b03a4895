// Stand-in replacement for the Dropbox SDK (served by no registry): works on a local folder.
package com.dropbox.client2;

/** Told the running byte total while an upload streams. */
public abstract class ProgressListener {
    /**
     * @param bytesSoFar bytes written so far (a running total)
     * @param totalSize  the length the upload was requested with (-1 when unknown)
     */
    public abstract void onProgress(long bytesSoFar, long totalSize);
}
