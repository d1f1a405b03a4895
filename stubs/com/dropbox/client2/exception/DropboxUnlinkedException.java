// Stand-in replacement for the Dropbox SDK (served by no registry): works on a local folder.
package com.dropbox.client2.exception;

/** Thrown by API calls made through a session that holds no access token. */
public class DropboxUnlinkedException extends DropboxException {
    public DropboxUnlinkedException() {
        super("Session is not linked: no access token");
    }
}
