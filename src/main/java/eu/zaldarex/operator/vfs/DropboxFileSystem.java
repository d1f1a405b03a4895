/*
 * Exposes a Dropbox account through the VFileSystem operations using the Dropbox client library
 * with an OAuth2 access token. Paths go to the API unchanged, and entries keep Dropbox's own
 * paths. Successful changes notify the VfsPathObserver; failures are mostly recorded through
 * setError and returned as null or false. The upload in progress is kept in uploadRequest so
 * DropboxUploadListener can abort it on cancellation.
 */
package eu.zaldarex.operator.vfs;

import android.util.Base64;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.DropboxAPI.UploadRequest;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.utils.VfsPathObserver;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import static eu.zaldarex.operator.utils.FileUtils.closeQuietly;
import static eu.zaldarex.operator.utils.PathUtils.getParentPath;
import static eu.zaldarex.operator.utils.ValueUtils.isBlank;
import static eu.zaldarex.operator.utils.ValueUtils.isNotBlank;

public class DropboxFileSystem extends CapabilityFileSystem {
    private VfsPathObserver observer;
    private String uid;
    private String token;
    private DropboxAPI<AndroidAuthSession> client;
    /**
     * Set only while write runs and cleared in its finally block; DropboxUploadListener aborts it
     * when the listener is cancelled.
     */
    UploadRequest uploadRequest;

    public DropboxFileSystem(String uid, String token) {
        // Flags 6 set the ready and writable bits, so isConnected reports false.
        super(6);
        // A blank token or uid fails with a NullPointerException naming the argument; the token is
        // checked first.
        if (isBlank(token)) {
            throw new NullPointerException("token");
        }
        if (isBlank(uid)) {
            throw new NullPointerException("uid");
        }

        this.uid = uid;
        this.token = token;

        AndroidAuthSession session = new AndroidAuthSession(getAppKeyPair());
        session.setOAuth2AccessToken(this.token);
        client = new DropboxAPI<AndroidAuthSession>(session);

        observer = new VfsPathObserver(this, "dropbox:" + this.uid);
    }

    /**
     * Directories get size 0, the modified string is parsed by RESTUtility.parseDate, and the
     * entry's own path becomes the VFile path.
     */
    private VFile toVFile(Entry entry) {
        if (entry == null) {
            return null;
        }

        Date ts = RESTUtility.parseDate(entry.modified);
        return new VFile(entry.isDir ? VFile.Type.DIR : VFile.Type.FILE, entry.fileName(),
                entry.isDir ? 0 : entry.bytes, ts, entry.path);
    }

    private void handleException(Exception e) {
        setError(e);
        Logger.errorFormat("%s: %s", DropboxFileSystem.class.getSimpleName(), e.getMessage());
    }

    /**
     * Builds the app key pair from two Base64 constants decoded with default flags.
     */
    public static AppKeyPair getAppKeyPair() {
        String at = new String(Base64.decode("NnJnMTYzMXQ5NnA5em4x", 0));
        String as = new String(Base64.decode("bHN3MTBtZGw2eTY2aHAy", 0));
        return new AppKeyPair(at, as);
    }

    /**
     * The location string is the uid and the token joined by a colon.
     */
    public static VFileLocation createSpec(String uid, String token) {
        return new VFileLocation("dropbox", uid + ":" + token);
    }

    private boolean copyInternal(String src, String dst) {
        try {
            client.copy(src, dst);
            observer.notifyDirChanged(getParentPath(dst));
            return true;
        } catch (DropboxException e) {
            handleException(e);
            return false;
        }
    }

    /**
     * Uploads with overwrite of any existing file at the path; a listener is required because
     * progress and cancellation both go through it.
     */
    @Override
    public boolean write(String path, InputStream is, ProgressListener l) {
        if (l == null) {
            throw new NullPointerException("listener");
        }

        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(is, 512 * 1024);
            uploadRequest = client.putFileOverwriteRequest(path, bis,
                    -1, new DropboxUploadListener(this, l));
            uploadRequest.upload();
            observer.notifyDirChanged(getParentPath(path));

            return true;
        } catch (Exception e) {
            Logger.errorFormat("Dropbox upload error: %s", e);
            // Failures after cancellation, including the one caused by the abort, are not recorded
            // as errors.
            if (!l.isCancelled()) {
                handleException(e);
            }
            return false;
        } finally {
            closeQuietly(bis);
            uploadRequest = null;
        }
    }

    @Override
    public boolean copy(String src, String dst) {
        return copyInternal(src, dst);
    }

    @Override
    public void watchDirectory(String path) {
        if (isNotBlank(path)) {
            observer.register();
        } else {
            observer.unregister();
        }
        observer.setWatchedPath(path);
    }

    @Override
    public boolean move(String src, String dst) {
        return rename(src, dst);
    }

    @Override
    public VFile getFile(String path) {
        VFile entry = null;
        try {
            // Fetches metadata without the child list; any exception, such as one for a missing
            // path, sets the error state and gives null.
            entry = toVFile(client.metadata(path, -1, null, false, null));
        } catch (Exception e) {
            handleException(e);
            entry = null;
        }

        return entry;
    }

    @Override
    public boolean rename(String src, String dst) {
        try {
            client.move(src, dst);
            observer.notifyDeleted(src);
            observer.notifyDirChanged(getParentPath(dst));
            return true;
        } catch (DropboxException e) {
            handleException(e);
            return false;
        }
    }

    @Override
    public void close() {
        observer.unregister();

        // The session is unlinked and reset before the references are dropped.
        client.getSession().unlink();
        client.getSession().resetClient();
        observer = null;
        client = null;
        uploadRequest = null;

        super.close();
    }

    @Override
    public Collection<VFile> listFiles(String path) {
        Collection<VFile> files = new ArrayList<VFile>();
        try {
            // Requests the child list along with the metadata. A deleted entry or a plain file
            // gives null, and a directory gives its children.
            Entry metadata = client.metadata(path, -1, null, true, null);

            if (metadata.isDeleted) {
                files = null;
            } else if (!metadata.isDir) {
                files = null;
            } else {
                for (Entry sub : metadata.contents) {
                    files.add(toVFile(sub));
                }
            }

        } catch (Exception e) {
            handleException(e);
            files = null;
        }
        return files;
    }

    @Override
    public InputStream openStream(String path) {
        InputStream is = null;

        try {
            is = client.getFileStream(path, null);
        } catch (Exception e) {
            handleException(e);
            is = null;
        }

        return is;
    }

    @Override
    public String createDirectory(String name) {
        try {
            Entry entry = client.createFolder(name);
            observer.notifyDirChanged(getParentPath(name));
            return entry != null ? name : null;
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    @Override
    public boolean delete(String path) {
        try {
            client.delete(path);
            observer.notifyDeleted(path);
            return true;
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }
}
