// Stand-in for the Google Drive service (not reachable from here): a small Drive v2 server on
// loopback that keeps its files in a folder of this machine.
package eu.zaldarex.operator.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * A Drive v2 server on 127.0.0.1 for the calls DriveFileSystem makes, with the files kept in a
 * folder: each Drive file is a real file, each Drive folder a real directory, named by its title
 * (a clash or a name the disk cannot hold gets a suffix or "_"). What the folder holds when the
 * server starts is its Drive, with new ids; from then on it changes only through the requests.
 * <p>
 * {@code DriveServer server = DriveServer.start(folder, 0);} serves at
 * {@link #getRootUrl()} ("http://127.0.0.1:PORT/"); the app's Drive client goes there when the
 * system property {@value #URL_PROPERTY} holds that URL. {@link #stop()} ends it.
 * <p>
 * Answered: GET drive/v2/files (q "'ID' in parents and trashed = false", maxResults,
 * pageToken); GET, PATCH, DELETE drive/v2/files/ID (ID may be the alias "root"; GET
 * with alt=media downloads, the items' downloadUrl); POST drive/v2/files (a folder); POST
 * drive/v2/files/ID/copy; POST upload/drive/v2/files with uploadType resumable (then PUT chunks
 * with Content-Range, answered 308 with Range until complete), as DriveFileSystem uploads.
 * Request bodies may be gzip-encoded. Every request must carry an "Authorization: Bearer ..."
 * header (any token). The files carry the fields that DriveFileSystem reads.
 * Nothing is trashed: delete removes at once, folders with their content.
 */
public class DriveServer {
    /** The system property DriveFileSystem reads for its Drive client's root URL. */
    public static final String URL_PROPERTY = "operator.drive.url";
    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String SERVICE = "drive/v2/files";
    private static final String UPLOAD = "upload/drive/v2/files";
    private static final Pattern QUERY = Pattern.compile(
            "\\s*'([^']*)'\\s+in\\s+parents\\s+and\\s+trashed\\s*=\\s*false\\s*");
    private static final Pattern RANGE = Pattern.compile("bytes\\s+(?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

    /** One Drive file: its path under the folder ("" for the root, "/" as separator). */
    static class Entry {
        String id;
        String path;
        String title;
        String mimeType;
    }

    /** A resumable upload under way. */
    static class Upload {
        JsonObject metadata;
        File data;
        long received;
    }

    static class Failure extends Exception {
        final int code;
        final String reason;

        Failure(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private final File folder;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Entry> byId = new HashMap<>();
    private final Map<String, Entry> byPath = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final String rootId = newId();
    private HttpServer server;
    private ExecutorService executor;
    private String rootUrl;

    private DriveServer(File folder) {
        this.folder = folder;
    }

    /**
     * Serves the folder (created when missing) on 127.0.0.1 at the port (0: any free one).
     */
    public static DriveServer start(File folder, int port) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        DriveServer drive = new DriveServer(folder.getCanonicalFile());
        drive.scan(drive.folder, "");
        drive.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        drive.server.createContext("/", drive::handle);
        drive.executor = Executors.newCachedThreadPool();
        drive.server.setExecutor(drive.executor);
        drive.server.start();
        drive.rootUrl = "http://127.0.0.1:" + drive.server.getAddress().getPort() + "/";
        return drive;
    }

    /** "http://127.0.0.1:PORT/", the root URL for the Drive client. */
    public String getRootUrl() {
        return rootUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        synchronized (this) {
            for (Upload upload : uploads.values()) {
                upload.data.delete();
            }
            uploads.clear();
        }
    }

    // ---- the entries ----

    private void put(Entry e) {
        byId.put(e.id, e);
        byPath.put(e.path, e);
    }

    private void remove(Entry e) {
        byId.remove(e.id);
        byPath.remove(e.path);
    }

    private String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
        StringBuilder id = new StringBuilder("0B");
        while (id.length() < 28) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return byId.containsKey(id.toString()) ? newId() : id.toString();
    }

    /** Gives each file and folder under dir (at path) an entry. */
    private void scan(File dir, String path) {
        String[] names = dir.list();
        if (names == null) {
            return;
        }
        for (String name : names) {
            File file = new File(dir, name);
            boolean isDir = file.isDirectory();
            Entry e = new Entry();
            e.id = newId();
            e.path = path.isEmpty() ? name : path + "/" + name;
            e.title = name;
            e.mimeType = isDir ? FOLDER_MIME : guessMime(name);
            put(e);
            if (isDir) {
                scan(file, e.path);
            }
        }
    }

    private static String guessMime(String title) {
        String mime = URLConnection.guessContentTypeFromName(title);
        return mime != null ? mime : "application/octet-stream";
    }

    private File fileOf(Entry e) {
        return e == null ? folder : new File(folder, e.path);
    }

    /** The entry of an id or the alias "root"; null stands for the root. */
    private Entry find(String id) throws Failure {
        if (id == null || id.equals("root") || id.equals(rootId)) {
            return null;
        }
        Entry e = byId.get(id);
        if (e == null) {
            throw new Failure(404, "notFound", "File not found: " + id);
        }
        return e;
    }

    private String idOf(Entry e) {
        return e == null ? rootId : e.id;
    }

    private boolean isFolder(Entry e) {
        return e == null || FOLDER_MIME.equals(e.mimeType);
    }

    private Entry parentOf(Entry e) {
        int slash = e.path.lastIndexOf('/');
        return slash < 0 ? null : byPath.get(e.path.substring(0, slash));
    }

    /** The folder named by the first of the metadata's parents; the root when none is given. */
    private Entry parentFrom(JsonObject metadata, Entry fallback) throws Failure {
        JsonElement parents = metadata == null ? null : metadata.get("parents");
        if (parents == null || !parents.isJsonArray() || parents.getAsJsonArray().size() == 0) {
            // Only the first parent counts: a Drive file may have several parents, but an entry
            // here sits in exactly one directory.
            return fallback;
        }
        JsonElement first = parents.getAsJsonArray().get(0);
        String id = first.isJsonObject() && first.getAsJsonObject().has("id")
                ? first.getAsJsonObject().get("id").getAsString() : null;
        Entry parent = find(id);
        if (!isFolder(parent)) {
            throw new Failure(400, "invalidParent", "Parent is not a folder: " + id);
        }
        return parent;
    }

    private static String string(JsonObject o, String name) {
        JsonElement v = o == null ? null : o.get(name);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    /** The title as a file name: without separators, never a name that patch moves through. */
    private static String diskName(String title) {
        String name = title.replace('/', '_').replace('\\', '_').replace('\0', '_');
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.startsWith(".moving-")) {
            name = "_" + name;
        }
        return name;
    }

    /** A name for the title that is free in the directory. */
    private static String freeName(File dir, String title) {
        String name = diskName(title);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String candidate = name;
        for (int n = 2; new File(dir, candidate).exists(); n++) {
            candidate = base + " (" + n + ")" + ext;
        }
        return candidate;
    }

    /** Adds an entry for a new file or folder made under the parent with that disk name. */
    private Entry add(Entry parent, String name, String title, String mimeType) {
        Entry e = new Entry();
        e.id = newId();
        e.path = parent == null ? name : parent.path + "/" + name;
        e.title = title;
        e.mimeType = mimeType;
        put(e);
        return e;
    }

    // ---- JSON ----

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private JsonObject toJson(Entry e) {
        File file = fileOf(e);
        JsonObject o = new JsonObject();
        o.addProperty("id", idOf(e));
        o.addProperty("title", e == null ? "My Drive" : e.title);
        o.addProperty("mimeType", e == null ? FOLDER_MIME : e.mimeType);
        o.addProperty("modifiedDate", date(file.lastModified()));
        // Items carry only these fields, with no parents, md5Checksum or etag, unlike Drive's file
        // resource.
        if (!isFolder(e)) {
            o.addProperty("downloadUrl", rootUrl + SERVICE + "/" + e.id + "?alt=media");
            // int64 values travel as JSON strings in the Drive API
            o.addProperty("fileSize", Long.toString(file.length()));
        }
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.US);
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readBody(exchange);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                throw new Failure(401, "required", "Login Required");
            }
            List<String> segments = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, "UTF-8"));
                }
            }
            String route = String.join("/", segments);
            if (route.equals(SERVICE)) {
                if (method.equals("GET")) {
                    sendJson(exchange, 200, list(query));
                } else if (method.equals("POST")) {
                    sendJson(exchange, 200, insert(parseObject(body), null));
                } else {
                    throw new Failure(405, "methodNotAllowed", method + " " + route);
                }
            } else if (route.startsWith(SERVICE + "/") && segments.size() == 4) {
                String id = segments.get(3);
                if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    download(exchange, id);
                } else if (method.equals("GET")) {
                    sendJson(exchange, 200, get(id));
                } else if (method.equals("PATCH")) {
                    sendJson(exchange, 200, patch(id, parseObject(body)));
                } else if (method.equals("DELETE")) {
                    delete(id);
                    exchange.sendResponseHeaders(204, -1);
                } else {
                    throw new Failure(405, "methodNotAllowed", method + " " + route);
                }
            } else if (route.startsWith(SERVICE + "/") && segments.size() == 5
                    && segments.get(4).equals("copy") && method.equals("POST")) {
                sendJson(exchange, 200, copy(segments.get(3), parseObject(body)));
            } else if (route.equals(UPLOAD)) {
                upload(exchange, method, query, body);
            } else {
                throw new Failure(404, "notFound", "Not Found: " + method + " /" + route);
            }
        } catch (Failure f) {
            sendError(exchange, f.code, f.reason, f.getMessage());
        } catch (IOException | RuntimeException e) {
            sendError(exchange, 500, "backendError", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            byte[] raw = readAll(in);
            if (raw.length == 0) {
                return raw;
            }
            in = new GZIPInputStream(new java.io.ByteArrayInputStream(raw));
        }
        return readAll(in);
    }

    private static JsonObject parseObject(byte[] body) throws Failure {
        if (body == null || body.length == 0) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) {
                throw new Failure(400, "parseError", "A JSON object is expected");
            }
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new Failure(400, "parseError", "Parse Error");
        }
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject o) throws IOException {
        byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private void sendError(HttpExchange exchange, int code, String reason, String message) throws IOException {
        JsonObject error = new JsonObject();
        JsonArray errors = new JsonArray();
        JsonObject one = new JsonObject();
        one.addProperty("domain", "global");
        one.addProperty("reason", reason);
        one.addProperty("message", message);
        errors.add(one);
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", error);
        try {
            sendJson(exchange, code, o);
        } catch (IOException ignored) {
            // headers already went out: the client sees a broken response
        }
    }

    // ---- the calls ----

    private synchronized JsonObject list(Map<String, String> query) throws Failure {
        Matcher m = QUERY.matcher(String.valueOf(query.get("q")));
        if (!m.matches()) {
            throw new Failure(400, "invalid", "Invalid Value: q (only \"'ID' in parents and trashed = false\")");
        }
        List<Entry> items = new ArrayList<>();
        try {
            Entry parent = find(m.group(1));
            for (Entry e : byPath.values()) {
                if (parentOf(e) == parent) {
                    items.add(e);
                }
            }
        } catch (Failure f) {
            // an unknown parent has no children
        }
        Collections.sort(items, (a, b) -> {
            int c = a.title.compareToIgnoreCase(b.title);
            return c != 0 ? c : a.id.compareTo(b.id);
        });
        int max = 100;
        int offset = 0;
        try {
            if (query.containsKey("maxResults")) {
                max = Math.max(1, Math.min(1000, Integer.parseInt(query.get("maxResults"))));
            }
            if (query.get("pageToken") != null && !query.get("pageToken").isEmpty()) {
                offset = Integer.parseInt(query.get("pageToken").substring(1));
            }
        } catch (RuntimeException e) {
            throw new Failure(400, "invalid", "Invalid Value: maxResults or pageToken");
        }
        JsonObject o = new JsonObject();
        JsonArray array = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + max); i++) {
            array.add(toJson(items.get(i)));
        }
        if (offset + max < items.size()) {
            o.addProperty("nextPageToken", "p" + (offset + max));
        }
        o.add("items", array);
        return o;
    }

    private synchronized JsonObject get(String id) throws Failure {
        return toJson(find(id));
    }

    /** Makes a file from the data, which it takes over, or with no data a folder. */
    private synchronized JsonObject insert(JsonObject metadata, File data) throws IOException, Failure {
        Entry parent = parentFrom(metadata, null);
        String title = string(metadata, "title");
        File dir = fileOf(parent);
        String name = freeName(dir, title);
        File target = new File(dir, name);
        // Without data the new entry is always a folder, and the metadata's mimeType is never
        // read; files get a type guessed from the title. Drive instead honours the given mimeType
        // and can make a file with metadata alone.
        if (data == null) {
            if (!target.mkdir()) {
                throw new Failure(500, "backendError", "Cannot create folder " + title);
            }
        } else {
            Files.move(data.toPath(), target.toPath());
        }
        Entry e = add(parent, name, title, data == null ? FOLDER_MIME : guessMime(title));
        return toJson(e);
    }

    private synchronized JsonObject copy(String id, JsonObject metadata) throws IOException, Failure {
        Entry source = find(id);
        if (isFolder(source)) {
            throw new Failure(400, "cannotCopyFolder", "Folders cannot be copied: " + id);
        }
        Entry parent = parentFrom(metadata, parentOf(source));
        String title = string(metadata, "title");
        if (title == null || title.isEmpty()) {
            title = source.title;
        }
        File dir = fileOf(parent);
        String name = freeName(dir, title);
        Files.copy(fileOf(source).toPath(), new File(dir, name).toPath());
        Entry e = add(parent, name, title, source.mimeType);
        return toJson(e);
    }

    /** Changes the title and/or moves to the first of the given parents. */
    private synchronized JsonObject patch(String id, JsonObject metadata) throws Failure {
        Entry e = find(id);
        if (e == null) {
            throw new Failure(403, "forbidden", "The root folder cannot be changed");
        }
        Entry parent = parentFrom(metadata, parentOf(e));
        String title = string(metadata, "title");
        if (title == null || title.isEmpty()) {
            title = e.title;
        }
        for (Entry p = parent; p != null; p = parentOf(p)) {
            if (p == e) {
                throw new Failure(400, "invalidParent", "A folder cannot go into itself");
            }
        }
        String name = e.path.substring(e.path.lastIndexOf('/') + 1);
        if (parent != parentOf(e) || !title.equals(e.title) && !diskName(title).equals(name)) {
            File dir = fileOf(parent);
            File old = fileOf(e);
            // the old name is freed first, so that it stays free for the new title
            File moving = new File(old.getParentFile(), ".moving-" + e.id);
            if (!old.renameTo(moving)) {
                throw new Failure(500, "backendError", "Cannot move " + e.title);
            }
            name = freeName(dir, title);
            if (!moving.renameTo(new File(dir, name))) {
                moving.renameTo(old);
                throw new Failure(500, "backendError", "Cannot move " + e.title);
            }
            String oldPath = e.path;
            String newPath = parent == null ? name : parent.path + "/" + name;
            for (Entry d : new ArrayList<>(byId.values())) {
                if (d.path.equals(oldPath) || d.path.startsWith(oldPath + "/")) {
                    byPath.remove(d.path);
                    d.path = newPath + d.path.substring(oldPath.length());
                }
            }
            for (Entry d : byId.values()) {
                byPath.put(d.path, d);
            }
        }
        e.title = title;
        return toJson(e);
    }

    private synchronized void delete(String id) throws IOException, Failure {
        Entry e = find(id);
        if (e == null) {
            throw new Failure(403, "forbidden", "The root folder cannot be deleted");
        }
        deleteTree(fileOf(e));
        for (Entry d : new ArrayList<>(byId.values())) {
            if (d.path.equals(e.path) || d.path.startsWith(e.path + "/")) {
                remove(d);
            }
        }
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    private void download(HttpExchange exchange, String id) throws IOException, Failure {
        File file;
        synchronized (this) {
            Entry e = find(id);
            if (isFolder(e)) {
                throw new Failure(403, "fileNotDownloadable", "Only files with binary content can be downloaded");
            }
            file = fileOf(e);
            exchange.getResponseHeaders().set("Content-Type", e.mimeType);
        }
        try (InputStream in = new FileInputStream(file)) {
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    // ---- uploads ----

    private void upload(HttpExchange exchange, String method, Map<String, String> query, byte[] body)
            throws IOException, Failure {
        String type = query.get("uploadType");
        if (method.equals("POST") && "resumable".equals(type)) {
            JsonObject metadata = parseObject(body);
            Upload upload = new Upload();
            upload.metadata = metadata;
            String uploadId;
            synchronized (this) {
                parentFrom(metadata, null);
                upload.data = File.createTempFile("drive-upload", ".part");
                uploadId = newId();
                uploads.put(uploadId, upload);
            }
            exchange.getResponseHeaders().set("Location",
                    rootUrl + UPLOAD + "?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
        } else if (method.equals("PUT") && query.get("upload_id") != null) {
            chunk(exchange, query.get("upload_id"), body);
        } else {
            throw new Failure(400, "badRequest", "Unsupported upload: " + method + " uploadType=" + type);
        }
    }

    /** One PUT of a resumable upload: "Content-Range: bytes FIRST-LAST/TOTAL" (TOTAL may be "*"). */
    private void chunk(HttpExchange exchange, String uploadId, byte[] body) throws IOException, Failure {
        Upload upload;
        synchronized (this) {
            upload = uploads.get(uploadId);
        }
        if (upload == null) {
            throw new Failure(404, "notFound", "No upload " + uploadId);
        }
        synchronized (upload) {
            String range = exchange.getRequestHeaders().getFirst("Content-Range");
            Matcher m = RANGE.matcher(String.valueOf(range).trim());
            if (!m.matches()) {
                throw new Failure(400, "badContent", "Bad Content-Range: " + range);
            }
            long total = m.group(3).equals("*") ? -1 : Long.parseLong(m.group(3));
            if (m.group(1) != null) {
                long first = Long.parseLong(m.group(1));
                long last = Long.parseLong(m.group(2));
                // Chunk sizes are not checked, unlike Drive, which wants every chunk but the last
                // to be a multiple of 256 KiB.
                if (first > upload.received || last - first + 1 != body.length) {
                    throw new Failure(400, "badContent", "Content-Range " + range + " does not fit: "
                            + upload.received + " bytes held, " + body.length + " sent");
                }
                write(upload, first, body);
            }
            if (total >= 0 && upload.received >= total) {
                synchronized (this) {
                    uploads.remove(uploadId);
                }
                try {
                    sendJson(exchange, 200, insert(upload.metadata, upload.data));
                } finally {
                    upload.data.delete();
                }
            } else {
                if (upload.received > 0) {
                    exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received - 1));
                }
                exchange.sendResponseHeaders(308, -1);
            }
        }
    }

    private static void write(Upload upload, long at, byte[] data) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(upload.data, "rw")) {
            file.setLength(at);
            file.seek(at);
            file.write(data);
            upload.received = at + data.length;
        }
    }
}
