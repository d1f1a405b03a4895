// Stand-in replacement for the Dropbox SDK (served by no registry): works on a local folder.
package com.dropbox.client2.session;

/** The app's key and secret; the local stand-in checks neither, so it keeps neither. */
public class AppKeyPair {
    public AppKeyPair(String key, String secret) {
    }
}
