/*
 * Exposes a Google Drive account through the VFileSystem operations, calling the Drive API with an
 * OAuth2 credential for the named account. Paths are built from Drive file IDs. The segment
 * PathUtils.getFileName yields is the ID handed to the API, the parent path's segment gives the
 * parent reference, and a root path maps to the "root" alias. Each successful change notifies the
 * VfsPathObserver of the changed directory or deleted path, and most I/O failures are recorded
 * through setError. close drops the observer, client and credential, so it must be the last call.
 */
package eu.zaldarex.operator.vfs;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.Drive.Files.Insert;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.utils.VfsPathObserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.apache.http.params.HttpConnectionParams;

public class DriveFileSystem extends CapabilityFileSystem {
    private GoogleAccountCredential credential;
    private VfsPathObserver observer;
    private Drive client;

    public DriveFileSystem(Context context, String name) {
        // Flags 2 set only the ready bit, so isReady is true while isWritable and isConnected
        // report false.
        super(2);

        // A blank account name fails before any credential or client is built.
        if (ValueUtils.isBlank(name)) {
            throw new IllegalStateException("Google Drive Account name can't be empty");
        }

        // The single scope requested grants full read and write access to the account's Drive.
        credential = GoogleAccountCredential.usingOAuth2(context,
                    Arrays.asList("https://www.googleapis.com/auth/drive"));
        credential.setSelectedAccountName(name);

        ApacheHttpTransport transport = new ApacheHttpTransport();
        // Sets a 64 KiB socket buffer on the underlying Apache HTTP client's parameters.
        HttpConnectionParams.setSocketBufferSize(transport.getHttpClient().getParams(), 64 * 1024);

        // When the system property operator.drive.url is set, it replaces the default API root
        // URL, so requests can be pointed at another endpoint.
        client = new Drive.Builder(transport, new GsonFactory(), credential)
                .setApplicationName("Operator File Manager")
                .setRootUrl(System.getProperty("operator.drive.url", Drive.DEFAULT_ROOT_URL))
                .build();
        // Each account gets its own observer identifier, "drive:" plus the account name.
        observer = new VfsPathObserver(this, "drive:" + name);
    }

    /**
     * Folder MIME type marks a directory and a missing size becomes 0. The path is parentPath
     * joined with the Drive ID, not the title, which is kept separately as the name. Null in gives
     * null out.
     */
    private VFile toVFile(File f, String parentPath) {
        if (f != null) {
            VFile.Type type = ValueUtils.equalsNullSafe(f.getMimeType(),
                    "application/vnd.google-apps.folder") ? VFile.Type.DIR : VFile.Type.FILE;
            Long size = f.getFileSize();
            long ts = f.getModifiedDate().getValue();

            return new VFile(type, f.getTitle(),
                    f.getId(), size != null ? size : 0,
                    new Date(ts), PathUtils.join(parentPath, f.getId()), false);
        } else {
            return null;
        }
    }

    public static VFileLocation forAccount(String accountName) {
        return new VFileLocation("drive", accountName);
    }
    
    private void handleIOException(IOException e) {
        setError(e);
        Logger.errorFormat("%s: %s", DriveFileSystem.class.getSimpleName(), e.getMessage());
    }

    /**
     * Uses the API's "root" alias when the value is a root path, otherwise the value itself as the
     * parent ID.
     */
    private static ParentReference toParentReference(String parentId) {
        ParentReference p = new ParentReference();
         if (PathUtils.isRootPath(parentId)) {
            p.setId("root");
         } else {
            p.setId(parentId);
         }
         return p;
    }
    
    /**
     * Returns a parent reference to the path's parent. 
     */
    private static ParentReference parentReferenceOf(String path) {
        // The parent path's file-name segment is taken as the parent's Drive ID.
        return toParentReference(PathUtils.getFileName(PathUtils.getParentPath(path)));
    }

    /**
     * True only when fetching the ID's metadata succeeds. An HTTP error response, such as not
     * found, gives false without setting the error state, while other I/O failures are recorded.
     */
    private boolean fileExists(String id) {
        boolean exists = false;
        try {
            exists = client.files().get(id).execute() != null;
        } catch (HttpResponseException e) {
            Logger.errorFormat("%s: file not found", DriveFileSystem.class.getSimpleName());
        } catch (IOException e) {
            handleIOException(e);
        }
        return exists;
    }

    /**
     * Gathers every match of a Drive search query, 100 results per request, following page tokens
     * until none is returned. Any I/O failure gives null rather than a partial list.
     */
    private Collection<File> queryFiles(String query) {
        Logger.traceFormat("%s: executing query \"%s\"", DriveFileSystem.class.getSimpleName(), query);
        Collection<File> files = null;
        try {
            files = new ArrayList<>();

            Drive.Files.List request = client.files().list().setMaxResults(100).setQ(query);
            do {
                FileList response = request.execute();
                files.addAll(response.getItems());
                request.setPageToken(response.getNextPageToken());
            } while (ValueUtils.isNotBlank(request.getPageToken()));
        } catch (IOException e) {
            Logger.errorFormat("%s: query \"%s\", error \"%s\"", DriveFileSystem.class.getSimpleName(), query, e.toString());
            handleIOException(e);
            files = null;
        }
        return files;
    }

    /**
     * Maps a path to the ID for getFile, swapping a root path for the "root" alias; the other
     * methods take the file-name segment directly.
     */
    private String resolveId(String path) {
        String id = PathUtils.getFileName(path);
        if (PathUtils.isRootPath(id)) {
            id = "root";
        }
        return id;
    }

    @Override
    public boolean write(String path, InputStream src, ProgressListener progress) {
        BufferedInputStream is = null;
        try {
            File file = new File();
            file.setTitle(PathUtils.getFileName(path));

            ParentReference parent = parentReferenceOf(path);

            is = new BufferedInputStream(src);
            file.setParents(Arrays.asList(parent));
          
            InputStreamContent content = new InputStreamContent(null, is);
            Insert insert = client.files().insert(file, content);

            if (progress != null) {
                MediaHttpUploader uploader = insert.getMediaHttpUploader();
                // With a progress listener, the smallest chunk size is used so progress callbacks,
                // and with them cancellation checks, come as often as the uploader allows.
                uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
                // The listener gets this same buffered stream so it can close it on cancellation,
                // which makes execute fail with an IOException.
                uploader.setProgressListener(new DriveUploadListener(this, progress, is));
            }

            insert.execute();
            observer.notifyDirChanged(PathUtils.getParentPath(path));
            return true;
        } catch (IOException e) {
            // A failure caused by cancellation is not recorded as an error, though the method
            // still returns false.
            if (progress == null || !progress.isCancelled()) {
                handleIOException(e);
            }
            return false;
        } finally {
            FileUtils.closeQuietly(is);    
        }
    }
    
    @Override
    public void watchDirectory(String path) {
        // A blank path unregisters the observer, any other path registers it. The watched path is
        // set in both cases.
        if (ValueUtils.isNotBlank(path)) {
            observer.register();
        } else {
            observer.unregister();
        }
        observer.setWatchedPath(path);
    }

    /**
     * Copies the file whose ID is the source's last segment into the destination parent, titled
     * with the destination's last segment; the copy gets a new ID from the service.
     */
    @Override
    public boolean copy(String src, String dst) {
        try {
            File file = new File();
            file.setTitle(PathUtils.getFileName(dst));
            file.setParents(Arrays.asList(parentReferenceOf(dst)));

            client.files().copy(PathUtils.getFileName(src), file).execute();
            observer.notifyDirChanged(PathUtils.getParentPath(dst));
            return true;
        } catch (IOException e) {
            handleIOException(e);
            Logger.errorFormat("%s: copy error src=\"%s\", dst=\"%s\", error: %s", DriveFileSystem.class.getSimpleName(),
                    src, dst, e.toString());
            return false;
        }
    }

    /**
     * rename patches both the title and the parent, so it moves as well.
     */
    @Override
    public boolean move(String src, String dst) {
        return rename(src, dst);
    }

    @Override
    public VFile getFile(String path) {
        VFile vFile = null;
        try {
            File file = client.files().get(resolveId(path)).execute();
            vFile = toVFile(file, PathUtils.getParentPath(path));
        } catch (HttpResponseException e) {
            // the file does not exist
        } catch (IOException e) {
            // Only I/O failures other than HTTP error responses set the error state here.
            handleIOException(e);
            vFile = null;
        }

        return vFile;
    }

    @Override
    public boolean rename(String src, String dst) {
        try {
            // The source's last segment is the ID being patched, while the destination's last
            // segment becomes the new title, not an ID.
            String id = PathUtils.getFileName(src);
            File file = new File();
            file.setTitle(PathUtils.getFileName(dst));
            file.setParents(Arrays.asList(parentReferenceOf(dst)));

            // A single patch changes both the title and the parent. The observers then hear of the
            // old path's deletion and of the new parent's change.
            client.files().patch(id, file).execute();
            observer.notifyDeleted(src);
            observer.notifyDirChanged(PathUtils.getParentPath(dst));
            return true;
        } catch (IOException e) {
            handleIOException(e);
            Logger.errorFormat("%s: move error src=\"%s\", dst=\"%s\", error: %s", DriveFileSystem.class.getSimpleName(),
                    src, dst, e.toString());
            return false;
        }
    }

    @Override
    public void close() {
        // The observer is unregistered before the references are dropped, and super.close() runs
        // last.
        observer.unregister();

        observer = null;
        client = null;
        credential = null;

        super.close();
    }

    @Override
    public Collection<VFile> listFiles(String path) {
        // A root path lists children of the "root" alias; otherwise the path's last segment is the
        // folder ID.
        String parentId = PathUtils.isRootPath(path) ? "root" : PathUtils.getFileName(path);
        // Trashed children are excluded; for folder ID abc the query reads 'abc' in parents and
        // trashed = false.
        Collection<File> files = queryFiles("'" + parentId + "' in parents and trashed = false");
        Collection<VFile> vFiles = null;

        // An empty result is ambiguous, so the folder's existence is checked. A missing folder
        // gives null, an existing empty one an empty list, and a failed query also gives null.
        if (files != null && (!files.isEmpty() || fileExists(parentId))) {
            vFiles = new ArrayList<>();
            for (File f : files) {
                vFiles.add(toVFile(f, path));
            }
        }
        return vFiles;
    }

    @Override
    public InputStream openStream(String path) {
        InputStream is = null;
        try {
            File file = client.files().get(PathUtils.getFileName(path)).execute();
            String downloadUrl = file.getDownloadUrl();
            // A file with no direct download URL is read through its PDF export link instead; with
            // neither, null is returned.
            if (downloadUrl == null) {
                downloadUrl = file.getExportLinks().get("application/pdf");
            }

            if (downloadUrl != null) {
                GenericUrl url = new GenericUrl(downloadUrl);
                // Built from the client's request factory, so the download uses the same transport
                // and account credential as the API calls.
                HttpRequest request = client.getRequestFactory().buildGetRequest(url);
                is = request.execute().getContent();
            }
        } catch (IOException e) {
            handleIOException(e);
        }
        return is;
    }

    @Override
    public String createDirectory(String path) {
        File folder = new File();
        folder.setMimeType("application/vnd.google-apps.folder");
        folder.setTitle(PathUtils.getFileName(path));

        String parentPath = PathUtils.getParentPath(path);
        folder.setParents(Arrays.asList(parentReferenceOf(path)));

        try {
            folder = client.files().insert(folder).execute();
            observer.notifyDirChanged(parentPath);

            path = PathUtils.join(parentPath, folder.getId());
        } catch (IOException e) {
            handleIOException(e);
            Logger.errorFormat("%s: error creating dir %s", DriveFileSystem.class.getSimpleName(), e.toString());
            path = null;
        }
        return path;
    }

    @Override
    public boolean delete(String path) {
        String fileName = PathUtils.getFileName(path);
        try {
            client.files().delete(fileName).execute();
            observer.notifyDeleted(path);
            return true;
        } catch (IOException e) {
            handleIOException(e);
            Logger.errorFormat("%s: error deleting file \"%s\", path \"%s\"", DriveFileSystem.class.getSimpleName(), fileName, path);
        }

        return false;
    }
}
