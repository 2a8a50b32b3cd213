// Stand-in server: what the cloud stand-ins share: a file tree per signed-in account, a quota, and test access.
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import stubserver.Tree.Node;

public abstract class CloudService {
    final OAuthServer oauth;
    private final String provider;
    private final File dir;
    private final Map<String, Tree> trees = new HashMap<>();
    volatile long quota = 2L << 30;

    CloudService(OAuthServer oauth, String provider, File dir) {
        this.oauth = oauth;
        this.provider = provider;
        this.dir = dir;
    }

    abstract void handle(Call c) throws Exception;

    /** The 401 answer; expired tells a token that was good but ran out from one never issued. */
    abstract Call.Reply unauthorized(boolean expired);

    /** The caller's tree; throws the 401 answer unless the bearer token is a live one of this provider. */
    Tree caller(Call c) {
        OAuthServer.Token t = oauth.token(c.bearer());
        boolean ours = t != null && t.provider().equals(provider);
        if (!ours || !t.live()) throw unauthorized(ours);
        return tree(t.account());
    }

    synchronized Tree tree(String account) {
        return trees.computeIfAbsent(account, a -> new Tree(a, new File(dir, a)));
    }

    /** The tree of the one person who signs in with this provider. */
    private Tree own() {
        return tree(OAuthServer.accountFor(provider));
    }

    /** The stored bytes of the file at path, or null if absent (path from the root, '/'-separated, case ignored). */
    public byte[] file(String path) throws IOException {
        Tree t = own();
        synchronized (t) {
            Node n = t.find(path);
            if (n == null || n.folder) return null;
            try (InputStream in = t.open(n)) {
                return in.readAllBytes();
            }
        }
    }

    /** Names in the folder at path ("" is the root), or null if there is no such folder. */
    public List<String> list(String path) {
        Tree t = own();
        synchronized (t) {
            Node n = t.find(path);
            if (n == null || !n.folder) return null;
            List<String> names = new ArrayList<>();
            for (Node c : n.children) names.add(c.name);
            return names;
        }
    }

    /** Stores a file at path, making folders as needed; false if a folder is in the way. */
    public boolean put(String path, byte[] bytes) throws IOException {
        Tree t = own();
        File data = t.receive(new ByteArrayInputStream(bytes));
        synchronized (t) {
            Node parent = t.mkdirs(Tree.parentOf(path));
            Node old = parent == null ? null : t.child(parent, Tree.nameOf(path));
            if (parent == null || old != null && old.folder) {
                data.delete();
                return false;
            }
            t.store(parent, Tree.nameOf(path), data);
            return true;
        }
    }

    /** Sets the storage quota of every account, in bytes (default 2 GiB). */
    public void setQuota(long bytes) {
        quota = bytes;
    }

    /** Whether adding bytes to t, after freeing freed, would pass the quota. */
    boolean overQuota(Tree t, long bytes, long freed) {
        return t.used() - freed + bytes > quota;
    }

    /** Saves the body, then under t's lock runs commit; the saved file is deleted if commit throws. */
    void receive(Call c, Tree t, Commit commit) throws IOException {
        File data = t.receive(c.in());
        synchronized (t) {
            try {
                commit.run(data);
            } catch (RuntimeException | IOException e) {
                data.delete();
                throw e;
            }
        }
    }

    interface Commit {
        void run(File data) throws IOException;
    }
}
