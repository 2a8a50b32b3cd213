// Stand-in server: replacement for the Dropbox API v2 (account, files, upload, download), for tests and the launcher.
package stubserver;

import static stubserver.Call.obj;
import static stubserver.Call.set;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call.Reply;
import stubserver.Tree.Node;

public final class DropboxServer extends CloudService {
    /** A listing handed out page by page: the entries as they were when listed, and where the next page starts. */
    private record Cursor(String account, List<JSONObject> entries, int offset) {
    }

    private final Map<String, Cursor> cursors = new ConcurrentHashMap<>();
    private volatile int pageSize = 2000;
    private final java.util.concurrent.atomic.AtomicInteger failures = new java.util.concurrent.atomic.AtomicInteger();

    DropboxServer(OAuthServer oauth, File dir) {
        super(oauth, "dropbox", dir);
    }

    /** Sets the most entries one list_folder reply holds (default 2000). */
    public void setPageSize(int entries) {
        pageSize = Math.max(1, entries);
    }

    /** Makes the next calls fail with a server error (HTTP 503), as a busy Dropbox does. */
    public void failNext(int calls) {
        failures.set(calls);
    }

    @Override
    Reply unauthorized(boolean expired) {
        String tag = expired ? "expired_access_token" : "invalid_access_token";
        return new Reply(401, obj("error_summary", tag + "/..", "error", obj(".tag", tag)));
    }

    @Override
    void handle(Call c) throws Exception {
        String fn = c.path.startsWith("/2/") ? c.path.substring(3) : "";
        boolean content = fn.equals("files/upload") || fn.equals("files/download");
        if (content != c.host.startsWith("content.") || !c.method.equals("POST")) {
            throw bad("Unknown API function: \"" + fn + "\"");
        }
        if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            throw new Reply(503, obj("error_summary", "too_many_requests/..", "error", obj(".tag", "too_many_requests")));
        }
        Tree t = caller(c);
        if (fn.equals("files/upload")) upload(c, t);
        else if (content) download(c, t);
        else rpc(c, t, fn);
    }

    private void rpc(Call c, Tree t, String fn) throws Exception {
        String type = c.header("Content-Type");
        if (type == null || !type.startsWith("application/json")) {
            throw bad("Error in call to API function \"" + fn + "\": Bad HTTP \"Content-Type\" header: \"" + type
                    + "\".  Expecting one of \"application/json\", \"text/plain; charset=dropbox-cors-hack\".");
        }
        JSONObject a = c.json();
        String path = a.optString("path");
        synchronized (t) {
            c.json(200, switch (fn) {
                case "users/get_current_account" -> obj("name", obj("display_name", Call.displayName(t.account)));
                // Dropbox tags allocation as individual or team, but this stub leaves out that
                // .tag.
                case "users/get_space_usage" -> obj("used", t.used(), "allocation", obj("allocated", quota));
                case "files/get_metadata" -> meta(find(t, path));
                case "files/list_folder" -> listFolder(t, path);
                case "files/list_folder/continue" -> page(t, cursors.get(a.optString("cursor")));
                case "files/create_folder_v2" -> obj("metadata", meta(createFolder(t, path)));
                case "files/delete_v2" -> obj("metadata", delete(t, path));
                case "files/move_v2", "files/copy_v2" -> obj("metadata", meta(moveOrCopy(t, a.optString("from_path"),
                        a.optString("to_path"), fn.equals("files/copy_v2"))));
                default -> throw bad("Unknown API function: \"" + fn + "\"");
            });
        }
    }

    private JSONObject listFolder(Tree t, String path) {
        if (path.equals("/")) {
            throw bad("Error in call to API function \"files/list_folder\": request body: path: "
                    + "Specify the root folder as an empty string rather than as \"/\".");
        }
        // The recursive and limit arguments are ignored and only direct children are listed, while
        // Dropbox honours both.
        Node folder = path.isEmpty() ? t.root : find(t, path);
        if (!folder.folder) throw fail("path", "not_folder");
        List<JSONObject> entries = new ArrayList<>();
        for (Node n : folder.children) entries.add(meta(n));
        return page(t, new Cursor(t.account, entries, 0));
    }

    private JSONObject page(Tree t, Cursor cur) {
        // A cursor here holds a snapshot of the listing, and past the last page it gives an empty
        // page, while a real Dropbox cursor reports later changes.
        if (cur == null || !cur.account().equals(t.account)) throw fail("reset");
        int end = Math.min(cur.entries().size(), cur.offset() + pageSize);
        String next = Call.random(16);
        cursors.put(next, new Cursor(cur.account(), cur.entries(), end));
        return obj("entries", new JSONArray(cur.entries().subList(cur.offset(), end)), "cursor", next,
                "has_more", end < cur.entries().size());
    }

    private static Node createFolder(Tree t, String path) {
        valid(path);
        Node old = t.find(path), parent = old == null ? t.mkdirs(Tree.parentOf(path)) : null;
        if (parent == null) throw fail("path", "conflict", old != null && old.folder ? "folder" : "file");
        return t.add(parent, Tree.nameOf(path), true, Tree.FOLDER);
    }

    private static JSONObject delete(Tree t, String path) {
        valid(path);
        Node n = t.find(path);
        if (n == null) throw fail("path_lookup", "not_found");
        JSONObject m = meta(n);
        t.delete(n);
        return m;
    }

    private Node moveOrCopy(Tree t, String from, String to, boolean copy) throws IOException {
        valid(from);
        valid(to);
        Node src = t.find(from), dest = t.find(to);
        if (src == null) throw fail("from_lookup", "not_found");
        if (dest != null && (copy || dest != src)) throw fail("to", "conflict", dest.folder ? "folder" : "file");
        if (dest != src && (to.toLowerCase(Locale.ROOT) + "/").startsWith(src.path().toLowerCase(Locale.ROOT) + "/")) {
            throw fail(copy ? "cant_copy_folder_into_itself" : "cant_move_folder_into_itself");
        }
        if (copy && overQuota(t, t.size(src), 0)) throw fail("insufficient_quota");
        Node parent = t.mkdirs(Tree.parentOf(to));
        if (parent == null) throw fail("to", "conflict", "file");
        if (copy) return t.copy(src, parent, Tree.nameOf(to));
        t.move(src, parent, Tree.nameOf(to));
        return src;
    }

    private void upload(Call c, Tree t) throws Exception {
        String path = Call.json(arg(c)).optString("path");
        valid(path);
        // The upload mode is ignored and an existing file is always overwritten, while Dropbox's
        // default add mode answers a path conflict instead.
        receive(c, t, data -> {
            Node old = t.find(path);
            if (overQuota(t, data.length(), old == null ? 0 : old.size)) {
                throw new Reply(507, obj("error_summary", "insufficient_space/..",
                        "error", obj(".tag", "insufficient_space")));
            }
            Node parent = t.mkdirs(Tree.parentOf(path));
            if (parent == null || old != null && old.folder) {
                throw fail("path", "conflict", old != null && old.folder ? "folder" : "file");
            }
            c.json(200, meta(t.store(parent, Tree.nameOf(path), data)));
        });
    }

    private void download(Call c, Tree t) throws Exception {
        InputStream in;
        long size;
        synchronized (t) {
            Node n = find(t, Call.json(arg(c)).optString("path"));
            if (n.folder) throw fail("path", "not_file");
            in = t.open(n);
            size = n.size;
        }
        // No Dropbox-API-Result header with the file's metadata is set, unlike a Dropbox download.
        c.stream(200, "application/octet-stream", in, size);
    }

    /** The Dropbox-API-Arg header; header bytes that are valid UTF-8 are read as UTF-8. */
    private static String arg(Call c) {
        String h = c.header("Dropbox-API-Arg");
        try {
            byte[] bytes = h.getBytes(StandardCharsets.ISO_8859_1);
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return h;
        }
    }

    /** Throws 400 unless path is "/..." (the root itself is refused). */
    private static void valid(String path) {
        if (path.startsWith("/") && !path.equals("/")) return;
        throw bad("Error in call to API function: request body: path: '" + path
                + "' did not match pattern '/(.|[\\r\\n])+' (the root folder is unsupported).");
    }

    /** The node at path; throws 400 or 409 path/not_found. */
    private static Node find(Tree t, String path) {
        valid(path);
        Node n = t.find(path);
        if (n == null) throw fail("path", "not_found");
        return n;
    }

    private static Reply bad(String message) {
        return new Reply(400, "text/plain", message);
    }

    /** A 409 answer with an error such as path/not_found/.., nested as Dropbox nests it. */
    private static Reply fail(String... tags) {
        JSONObject error = null;
        for (int i = tags.length - 1; i >= 0; i--) error = obj(".tag", tags[i], tags[i], error);
        return new Reply(409, obj("error_summary", String.join("/", tags) + "/..", "error", error));
    }

    /**
     * File metadata here has no id, path_lower, size, rev, server_modified or content_hash, all of
     * which Dropbox returns.
     */
    private static JSONObject meta(Node n) {
        JSONObject m = obj(".tag", n.folder ? "folder" : "file", "name", n.name, "path_display", n.path());
        return n.folder ? m : set(m, "client_modified", Instant.ofEpochSecond(n.modified / 1000).toString());
    }
}
