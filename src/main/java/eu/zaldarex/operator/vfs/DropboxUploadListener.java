/*
 * Forwards Dropbox upload progress to the application's ProgressListener as increments and aborts
 * the file system's current upload request when the listener is cancelled.
 */
package eu.zaldarex.operator.vfs;

class DropboxUploadListener extends com.dropbox.client2.ProgressListener {
    final DropboxFileSystem fileSystem;
    final ProgressListener listener;
    private long bytesReported;

    DropboxUploadListener(DropboxFileSystem fileSystem, ProgressListener listener) {
        super();
        this.fileSystem = fileSystem;
        this.listener = listener;
        this.bytesReported = 0;
    }

    @Override
    public void onProgress(long bytesSoFar, long totalSize) {
        // Totals of 100 then 250 report 100 and then 150.
        long bytesToReport = bytesSoFar - bytesReported;

        listener.onProgress(bytesToReport);
        bytesReported = bytesSoFar;

        if (listener.isCancelled()) {
            // Relies on write having stored uploadRequest before starting the upload.
            fileSystem.uploadRequest.abort();
        }
    }
}
