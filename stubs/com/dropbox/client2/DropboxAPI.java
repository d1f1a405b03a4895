// Stand-in replacement for the Dropbox SDK (served by no registry): works on a local folder.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Dropbox API, done on a folder of this machine: the Java system property
 * {@code operator.dropbox.dir} (default: {@code operator-dropbox} under java.io.tmpdir, created
 * when missing). A Dropbox path "/a/b" is the file a/b under that folder. Every call needs a
 * linked session (a non-blank access token), else it throws DropboxUnlinkedException; a missing
 * path throws DropboxServerException 404, an existing target 403, a path leaving the folder 400.
 */
public class DropboxAPI<SESS extends AndroidAuthSession> {
    public static final String DIR_PROPERTY = "operator.dropbox.dir";

    private static final String TEMP_PREFIX = ".dropbox-upload-";
    private static final int CHUNK = 64 * 1024;

    private final SESS session;

    public DropboxAPI(SESS session) {
        if (session == null) {
            throw new IllegalArgumentException("session");
        }
        this.session = session;
    }

    public SESS getSession() {
        return session;
    }

    /** The account behind the folder; its uid is the same for every call on the same folder. */
    public Account accountInfo() throws DropboxException {
        Path root = root();
        // The real API asks the server for the account, with display name and quota. This stub has
        // only a uid, taken from the hash of the folder path, so the uid changes whenever the
        // folder property points elsewhere.
        return new Account(root.toString().hashCode() & 0x7fffffffL);
    }

    /**
     * The entry at path; with list, a directory's entry also holds its children in contents.
     * The stand-in ignores fileLimit, hash and rev (no limit, always fresh, the current file).
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        Path root = root();
        Path file = existing(root, path);
        Entry entry = entryOf(root, file);
        if (list && entry.isDir) {
            entry.contents = new ArrayList<Entry>();
            try (DirectoryStream<Path> children = Files.newDirectoryStream(file)) {
                for (Path child : children) {
                    if (!child.getFileName().toString().startsWith(TEMP_PREFIX)) {
                        entry.contents.add(entryOf(root, child));
                    }
                }
            } catch (IOException e) {
                throw failure(path, e);
            }
        }
        return entry;
    }

    /**
     * A request that, on upload(), streams is into the file at path, replacing any file there
     * (missing parent folders are made). length is only passed on to the listener.
     */
    public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length,
            ProgressListener listener) throws DropboxException {
        Path root = root();
        Path file = resolve(root, path);
        if (file.equals(root)) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "Cannot write the root: " + path);
        }
        return new UploadRequest(root, file, path, is, length, listener);
    }

    /** Opens the file at path for reading; rev is ignored (the current file). */
    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        Path file = existing(root(), path);
        if (Files.isDirectory(file)) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND,
                    "Not a file: " + path);
        }
        try {
            // The SDK's DropboxInputStream also gives the downloaded file's metadata through
            // getFileInfo(). This stub's stream only wraps the local file and has no such method.
            return new DropboxInputStream(new FileInputStream(file.toFile()));
        } catch (IOException e) {
            throw failure(path, e);
        }
    }

    /** Makes the folder at path (and missing parents); 403 when something is there already. */
    public Entry createFolder(String path) throws DropboxException {
        Path root = root();
        Path dir = resolve(root, path);
        if (Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "Already exists: " + path);
        }
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw failure(path, e);
        }
        return entryOf(root, dir);
    }

    /** Deletes the file or folder at path, a folder with all it holds. */
    public void delete(String path) throws DropboxException {
        Path root = root();
        Path file = existing(root, path);
        if (file.equals(root)) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "Cannot delete the root");
        }
        try {
            deleteTree(file);
        } catch (IOException e) {
            throw failure(path, e);
        }
    }

    /** Copies the file or folder fromPath to toPath, which must not exist yet. */
    public Entry copy(String fromPath, String toPath) throws DropboxException {
        Path root = root();
        Path from = existing(root, fromPath);
        Path to = target(root, from, toPath);
        try {
            copyTree(from, to);
        } catch (IOException e) {
            throw failure(toPath, e);
        }
        return entryOf(root, to);
    }

    /** Moves (renames) the file or folder fromPath to toPath, which must not exist yet. */
    public Entry move(String fromPath, String toPath) throws DropboxException {
        Path root = root();
        Path from = existing(root, fromPath);
        Path to = target(root, from, toPath);
        try {
            Files.move(from, to);
        } catch (IOException e) {
            throw failure(toPath, e);
        }
        return entryOf(root, to);
    }

    /** Checks the session and gives the folder, made when missing. */
    private Path root() throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.trim().isEmpty()) {
            dir = new File(System.getProperty("java.io.tmpdir"), "operator-dropbox").getPath();
        }
        Path root = new File(dir).getAbsoluteFile().toPath().normalize();
        try {
            Files.createDirectories(root);
        } catch (IOException e) {
            throw new DropboxException("Cannot create " + root, e);
        }
        return root;
    }

    private static Path resolve(Path root, String path) throws DropboxException {
        if (path == null) {
            throw new DropboxServerException(DropboxServerException._400_BAD_REQUEST, "No path");
        }
        String relative = path;
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        Path file = root.resolve(relative).normalize();
        if (!file.startsWith(root)) {
            throw new DropboxServerException(DropboxServerException._400_BAD_REQUEST,
                    "Path outside the root: " + path);
        }
        return file;
    }

    private static Path existing(Path root, String path) throws DropboxException {
        Path file = resolve(root, path);
        if (!Files.exists(file, LinkOption.NOFOLLOW_LINKS)) {
            throw new DropboxServerException(DropboxServerException._404_NOT_FOUND,
                    "Not found: " + path);
        }
        return file;
    }

    /** The free target of a copy or move, with its parent folders made. */
    private static Path target(Path root, Path from, String toPath) throws DropboxException {
        Path to = resolve(root, toPath);
        if (Files.exists(to, LinkOption.NOFOLLOW_LINKS)) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "Already exists: " + toPath);
        }
        if (to.startsWith(from)) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "Cannot put a folder into itself: " + toPath);
        }
        try {
            Files.createDirectories(to.getParent());
        } catch (IOException e) {
            throw failure(toPath, e);
        }
        return to;
    }

    private static DropboxException failure(String path, IOException e) {
        if (e instanceof NoSuchFileException) {
            return new DropboxServerException(DropboxServerException._404_NOT_FOUND,
                    "Not found: " + path);
        }
        if (e instanceof FileAlreadyExistsException) {
            return new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "Already exists: " + path);
        }
        return new DropboxException(path + ": " + e.getMessage(), e);
    }

    private static Entry entryOf(Path root, Path file) {
        Entry entry = new Entry();
        StringBuilder path = new StringBuilder();
        for (Path part : root.relativize(file)) {
            if (!part.toString().isEmpty()) {
                path.append('/').append(part);
            }
        }
        entry.path = path.length() == 0 ? "/" : path.toString();
        File f = file.toFile();
        entry.isDir = f.isDirectory();
        entry.bytes = entry.isDir ? 0 : f.length();
        entry.modified = RESTUtility.formatDate(new Date(f.lastModified()));
        return entry;
    }

    private static void deleteTree(Path file) throws IOException {
        if (Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> children = Files.newDirectoryStream(file)) {
                for (Path child : children) {
                    deleteTree(child);
                }
            }
        }
        Files.delete(file);
    }

    private static void copyTree(Path from, Path to) throws IOException {
        Files.copy(from, to, StandardCopyOption.COPY_ATTRIBUTES);
        if (Files.isDirectory(from, LinkOption.NOFOLLOW_LINKS)) {
            try (DirectoryStream<Path> children = Files.newDirectoryStream(from)) {
                for (Path child : children) {
                    copyTree(child, to.resolve(child.getFileName().toString()));
                }
            }
        }
    }

    /** A file or folder. */
    public static class Entry {
        /** The full Dropbox path, "/" for the root. */
        public String path;
        /**
         * The SDK's Entry also carries fields such as rev, hash and mimeType. This stub's Entry
         * has none of them, so code that reads them will not compile against it.
         */
        public boolean isDir;
        /** The file's size; 0 for a folder. */
        public long bytes;
        /** The last change, as RESTUtility.parseDate reads it. */
        public String modified;
        /** Never true here: a deleted file is simply missing. */
        public boolean isDeleted;
        /** A folder's children when listed by metadata(..., true, ...), else null. */
        public List<Entry> contents;

        /** The last segment of path ("" for the root). */
        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** The signed-in account. */
    public static class Account {
        public final long uid;

        Account(long uid) {
            this.uid = uid;
        }
    }

    /** A downloaded file's content. */
    public static class DropboxInputStream extends FilterInputStream {
        DropboxInputStream(InputStream in) {
            super(in);
        }
    }

    /**
     * An upload made by putFileOverwriteRequest. upload() writes beside the target and puts the
     * file in place when the input ends, so an aborted or failed upload leaves the old file.
     */
    public static class UploadRequest {
        private final Path root;
        private final Path file;
        private final String path;
        private final InputStream in;
        private final long length;
        private final ProgressListener listener;
        private volatile boolean aborted;

        UploadRequest(Path root, Path file, String path, InputStream in, long length,
                ProgressListener listener) {
            this.root = root;
            this.file = file;
            this.path = path;
            this.in = in;
            this.length = length;
            this.listener = listener;
        }

        /** Stops the upload; upload() then throws DropboxException and writes nothing. */
        public void abort() {
            aborted = true;
        }

        public Entry upload() throws DropboxException {
            if (Files.isDirectory(file)) {
                throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                        "A folder is there: " + path);
            }
            Path temp = null;
            try {
                Files.createDirectories(file.getParent());
                temp = Files.createTempFile(file.getParent(), TEMP_PREFIX, ".part");
                long written = 0;
                byte[] buffer = new byte[CHUNK];
                try (OutputStream out = Files.newOutputStream(temp)) {
                    int n;
                    while (!aborted && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        if (listener != null) {
                            listener.onProgress(written, length);
                        }
                    }
                }
                if (aborted) {
                    throw new DropboxException("Upload aborted: " + path);
                }
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
                temp = null;
                return entryOf(root, file);
            } catch (IOException e) {
                throw failure(path, e);
            } finally {
                if (temp != null) {
                    try {
                        Files.deleteIfExists(temp);
                    } catch (IOException ignored) {
                        // Nothing more to do with a leftover temp file.
                    }
                }
            }
        }
    }
}
