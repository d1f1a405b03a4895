/*
 * Bridges the Drive uploader's progress callbacks to the application's ProgressListener. It turns
 * cumulative uploaded byte counts into increments and closes the upload stream once the listener
 * reports cancellation.
 */
package eu.zaldarex.operator.vfs;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import eu.zaldarex.operator.utils.FileUtils;

import java.io.BufferedInputStream;

class DriveUploadListener implements MediaHttpUploaderProgressListener {
    final DriveFileSystem fileSystem;
    final ProgressListener listener;
    final BufferedInputStream stream;
    private long bytesReported;

    DriveUploadListener(DriveFileSystem fileSystem, ProgressListener listener, BufferedInputStream stream) {
        this.fileSystem = fileSystem;
        this.listener = listener;
        this.stream = stream;
        this.bytesReported = 0;
    }

    @Override
    public void progressChanged(MediaHttpUploader uploader) {
        // Cumulative counts of 100 then 250 report 100 and then 150; an unchanged count reports
        // nothing.
        long newBytes = uploader.getNumBytesUploaded() - bytesReported;
        if (newBytes > 0) {
            listener.onProgress(newBytes);
            bytesReported += newBytes;
        }

        // Closing the stream makes the uploader's next read fail, which ends write's execute call
        // with an IOException.
        if (listener.isCancelled()) {
            FileUtils.closeQuietly(stream);
        }
    }
}
