// Stand-in server: replacement for a subset of Microsoft Graph v1.0 (OneDrive), for tests and the launcher.
package stubserver;

import static stubserver.Call.obj;
import static stubserver.Call.set;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import stubserver.Call.Reply;
import stubserver.Tree.Node;

/**
 * Answers a few Graph OneDrive calls against the caller's Tree, with errors in Graph's JSON error
 * shape.
 */
public final class OneDriveServer extends CloudService {
    /** A drive call: whose drive (a user id, or none for "me"), then the rest of the path. */
    private static final Pattern DRIVE = Pattern.compile("/v1\\.0/(?:me|users/([^/]+))/drive(.*)");

    OneDriveServer(OAuthServer oauth, File dir) {
        super(oauth, "onedrive", dir);
    }

    @Override
    Reply unauthorized(boolean expired) {
        String message = expired ? "Access token has expired." : "Access token is empty or invalid.";
        return error(401, "InvalidAuthenticationToken", message);
    }

    @Override
    void handle(Call c) throws Exception {
        Tree t = caller(c);
        if (c.path.equals("/v1.0/me") && c.method.equals("GET")) {
            // Graph also returns profile fields such as displayName for /me, but this stub returns
            // only the id.
            c.json(200, obj("id", t.uid));
            return;
        }
        Matcher m = DRIVE.matcher(c.path);
        if (!m.matches()) throw error(400, "invalidRequest", "Unsupported request.");
        if (m.group(1) != null && !m.group(1).equalsIgnoreCase(t.uid)) {
            throw error(403, "accessDenied", "Access denied.");
        }
        // Unlike Graph, items can be reached only by path from the root, so addresses such as
        // /items/{id} get a 400 here.
        String rest = m.group(2), path, action;
        if (rest.equals("/root/children")) {
            path = "";
            action = rest.substring(5);
        } else if (rest.startsWith("/root:")) {
            int colon = rest.indexOf(':', 6);
            path = colon < 0 ? rest.substring(6) : rest.substring(6, colon);
            action = colon < 0 ? "" : rest.substring(colon + 1);
        } else if (rest.isEmpty()) {
            path = action = null;
        } else {
            throw error(400, "invalidRequest", "Only the drive and items addressed from its root are supported.");
        }
        String call = c.method + " " + (path == null ? "drive" : action);
        if (call.equals("PUT /content")) {
            upload(c, t, path);
            return;
        }
        if (call.equals("GET /content")) {
            InputStream in;
            Node n;
            synchronized (t) {
                n = find(t, path);
                if (n.folder) throw error(400, "invalidRequest", "A folder has no content.");
                in = t.open(n);
            }
            c.stream(200, Tree.BINARY, in, n.size);
            return;
        }
        synchronized (t) {
            // A GET on a children list falls to the default 400 in this stub, whereas Graph lists
            // the folder's items.
            switch (call) {
                case "GET drive" -> c.json(200, obj("owner", obj("user", obj("displayName", Call.displayName(t.account))),
                        "quota", obj("total", quota, "used", t.used())));
                case "GET " -> c.json(200, item(t, find(t, path)));
                case "POST /children" -> createFolder(c, t, find(t, path), c.json());
                case "DELETE " -> {
                    t.delete(find(t, path));
                    c.send(204, "text/plain", "");
                }
                default -> throw error(400, "invalidRequest", "Unsupported request.");
            }
        }
    }

    private static void createFolder(Call c, Tree t, Node parent, JSONObject a) throws IOException {
        String name = a.optString("name");
        if (!parent.folder || name.isEmpty() || name.contains("/") || !a.has("folder")) {
            throw error(400, "invalidRequest", "A folder needs a name, a folder facet and a folder parent.");
        }
        if (t.child(parent, name) != null) {
            throw error(409, "nameAlreadyExists", "An item with the same name already exists under the parent.");
        }
        c.json(201, item(t, t.add(parent, name, true, Tree.FOLDER)));
    }

    private void upload(Call c, Tree t, String path) throws IOException {
        if (Tree.nameOf(path).isEmpty()) throw error(400, "invalidRequest", "A file needs a name.");
        receive(c, t, data -> {
            Node old = t.find(path);
            if (overQuota(t, data.length(), old == null ? 0 : old.size)) {
                throw error(507, "quotaLimitReached", "Insufficient Space Available");
            }
            Node parent = t.mkdirs(Tree.parentOf(path));
            if (parent == null || old != null && old.folder) {
                throw error(409, "nameAlreadyExists", "An item with the same name already exists.");
            }
            c.json(old == null ? 201 : 200, item(t, t.store(parent, Tree.nameOf(path), data)));
        });
    }

    /** The item at path; throws 404 itemNotFound if there is none. */
    private static Node find(Tree t, String path) {
        Node n = t.find(path);
        if (n == null) throw error(404, "itemNotFound", "The resource could not be found.");
        return n;
    }

    private static JSONObject item(Tree t, Node n) {
        JSONObject o = obj("id", n.id, "name", n.name, "size", t.size(n),
                "lastModifiedDateTime", Instant.ofEpochMilli(n.modified).toString());
        return n.folder ? set(o, "folder", new JSONObject()) : o;
    }

    private static Reply error(int code, String tag, String message) {
        return new Reply(code, obj("error", obj("code", tag, "message", message)));
    }
}
