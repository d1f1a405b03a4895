// Stand-in replacement for the Dropbox SDK (served by no registry): works on a local folder.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

import java.security.SecureRandom;

/**
 * The session an API client runs under. Sign-in is a plain stand-in: no web page is shown and
 * nothing leaves the device; startOAuth2Authentication grants a fresh random token at once.
 * A session is linked while it holds a non-blank access token.
 */
public class AndroidAuthSession {
    private static final SecureRandom RANDOM = new SecureRandom();

    private String accessToken;
    /** The token granted by startOAuth2Authentication, until finishAuthentication takes it. */
    private String grantedToken;

    /** The app's key pair is all the stand-in needs of the app; it checks nothing with it. */
    public AndroidAuthSession(AppKeyPair appKeyPair) {
        if (appKeyPair == null) {
            throw new IllegalArgumentException("appKeyPair");
        }
    }

    /**
     * Signs in. The stand-in starts no activity: it grants a token on the spot, so
     * authenticationSuccessful() is true from now on until finishAuthentication() or resetClient().
     */
    public void startOAuth2Authentication(Context context) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        grantedToken = token.toString();
    }

    /** True when a sign-in has granted a token that finishAuthentication() has not taken yet. */
    public boolean authenticationSuccessful() {
        return grantedToken != null;
    }

    /** Stores the granted token as this session's access token. */
    public void finishAuthentication() throws IllegalStateException {
        if (grantedToken == null) {
            throw new IllegalStateException("No successful authentication to finish");
        }
        accessToken = grantedToken;
        grantedToken = null;
    }

    public void setOAuth2AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    public boolean isLinked() {
        return accessToken != null && !accessToken.trim().isEmpty();
    }

    /** Drops the access token; later API calls throw DropboxUnlinkedException. */
    public void unlink() {
        accessToken = null;
    }

    /** Forgets a sign-in in progress (a granted token not yet finished). */
    public void resetClient() {
        grantedToken = null;
    }
}
