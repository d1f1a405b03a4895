// Stand-in replacement for the Dropbox SDK (served by no registry): works on a local folder.
package com.dropbox.client2.exception;

/** A refused request, with the HTTP-like status the service would answer in its message. */
public class DropboxServerException extends DropboxException {
    public static final int _400_BAD_REQUEST = 400;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;

    /** The status: 400 bad path, 403 conflict (exists, not allowed), 404 missing. */
    public DropboxServerException(int error, String message) {
        // The status only goes into the message and no field keeps it, unlike the Dropbox SDK's
        // exception, which holds it in its error field.
        super(error + " " + message);
    }
}
