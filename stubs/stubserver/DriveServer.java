// Stand-in server: replacement for a subset of the Google Drive API v3, for tests and the launcher.
package stubserver;

import static stubserver.Call.obj;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Call.Reply;
import stubserver.Tree.Node;

public final class DriveServer extends CloudService {
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String QUOTED = "'((?:[^'\\\\]|\\\\.)*)'";
    /** One clause of a search: name = 'x', 'id' in parents, or trashed = false. */
    private static final Pattern CLAUSE = Pattern.compile("name\\s*=\\s*" + QUOTED + "|" + QUOTED
            + "\\s+in\\s+parents|trashed\\s*=\\s*false");
    private static final String QUOTA = "The user's Drive storage quota has been exceeded.";

    DriveServer(OAuthServer oauth, File dir) {
        super(oauth, "google", dir);
    }

    @Override
    Reply unauthorized(boolean expired) {
        return error(401, "Request had invalid authentication credentials.");
    }

    @Override
    void handle(Call c) throws Exception {
        Tree t = caller(c);
        String p = c.path, m = c.method;
        // Only uploadType=media is accepted here, while the real Drive API also takes multipart
        // and resumable uploads.
        if (p.startsWith("/upload/drive/v3/files/") && m.equals("PATCH")) {
            if (!"media".equals(c.query.get("uploadType"))) throw error(400, "Only uploadType=media is supported.");
            upload(c, t, p.substring(23));
            return;
        }
        if (p.startsWith("/drive/v3/files/") && m.equals("GET") && "media".equals(c.query.get("alt"))) {
            InputStream in;
            Node n;
            synchronized (t) {
                n = find(t, p.substring(16));
                if (n.folder) throw error(403, "Only files with binary content can be downloaded.");
                in = t.open(n);
            }
            c.stream(200, n.mime, in, n.size);
            return;
        }
        if (p.startsWith("/drive/v3/files/") && m.equals("DELETE")) {
            synchronized (t) {
                t.delete(find(t, p.substring(16)));
            }
            c.send(204, "text/plain", "");
            return;
        }
        synchronized (t) {
            c.json(200, switch (m + " " + p) {
                // The fields parameter is ignored here, though Drive v3 requires it for about.get.
                case "GET /drive/v3/about" -> obj("user", obj("displayName", Call.displayName(t.account)),
                        "storageQuota", obj("limit", String.valueOf(quota), "usage", String.valueOf(t.used())));
                // Every match comes back in one reply with no nextPageToken, and pageSize and
                // fields are ignored, unlike Drive, which pages files.list results and returns
                // only a few default fields.
                case "GET /drive/v3/files" -> {
                    Predicate<Node> match = query(t, c.query.get("q"));
                    JSONArray files = new JSONArray();
                    for (Node f : t.byId.values()) if (f != t.root && match.test(f)) files.put(meta(f));
                    yield obj("files", files);
                }
                case "POST /drive/v3/files" -> {
                    JSONObject a = c.json();
                    // In this stub, parents is required, whereas Drive puts a file created without
                    // parents in the root folder.
                    Node parent = find(t, a.getJSONArray("parents").getString(0));
                    if (!parent.folder) throw error(400, "The parent is not a folder.");
                    String mime = a.getString("mimeType");
                    yield meta(t.add(parent, a.getString("name"), mime.equals(Tree.FOLDER), mime));
                }
                default -> throw error(404, "Not Found");
            });
        }
    }

    /** The test a search query stands for (nothing is trashed); throws 400 if it is not understood. */
    private static Predicate<Node> query(Tree t, String q) {
        // Only name =, 'id' in parents and trashed = false clauses are understood, while Drive's
        // query language also has contains, or, not and other fields.
        Predicate<Node> match = n -> true;
        for (String clause : splitAnd(q)) {
            Matcher m = CLAUSE.matcher(clause.trim());
            if (!m.matches()) throw error(400, "Invalid Value");
            if (m.group(1) != null) {
                String value = unquote(m.group(1));
                match = match.and(n -> value.equals(n.name));
            } else if (m.group(2) != null) {
                String id = unquote(m.group(2));
                Node parent = id.equals("root") ? t.root : t.byId.get(id);
                match = match.and(n -> parent != null && n.parent == parent);
            }
        }
        return match;
    }

    /** The clauses of a query joined by "and" outside quotes. */
    private static List<String> splitAnd(String q) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < q.length(); i++) {
            char ch = q.charAt(i);
            if (ch == '\\') {
                i++;
            } else if (ch == '\'') {
                quoted = !quoted;
            } else if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                parts.add(q.substring(start, i));
                start = i + 5;
            }
        }
        parts.add(q.substring(start));
        return parts;
    }

    private static String unquote(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    /** The file or folder with that id ("root" is the root); throws 404 if there is none. */
    private static Node find(Tree t, String id) {
        Node n = id.equals("root") ? t.root : t.byId.get(id);
        if (n == null) throw error(404, "File not found: " + id + ".");
        return n;
    }

    private void upload(Call c, Tree t, String id) throws IOException {
        synchronized (t) {
            if (find(t, id).folder) throw error(400, "A folder has no content.");
        }
        receive(c, t, data -> {
            Node n = find(t, id);
            if (overQuota(t, data.length(), n.size)) {
                throw new Reply(403, obj("error", obj("code", 403, "message", QUOTA, "errors", new JSONArray()
                        .put(obj("domain", "usageLimits", "reason", "storageQuotaExceeded", "message", QUOTA)))));
            }
            c.json(200, meta(t.store(n, data)));
        });
    }

    private static JSONObject meta(Node n) {
        return obj("id", n.id, "name", n.name, "mimeType", n.mime, "size", n.folder ? null : String.valueOf(n.size),
                "modifiedTime", TIME.format(Instant.ofEpochMilli(n.modified)), "parents", new JSONArray().put(n.parent.id));
    }

    private static Reply error(int code, String message) {
        return new Reply(code, obj("error", obj("code", code, "message", message)));
    }
}
