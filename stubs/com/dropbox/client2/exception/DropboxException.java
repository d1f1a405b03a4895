// Stand-in replacement for the Dropbox SDK (served by no registry): works on a local folder.
package com.dropbox.client2.exception;

/** Any failure of a DropboxAPI call. */
public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
