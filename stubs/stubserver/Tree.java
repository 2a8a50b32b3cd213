// Stand-in server: one account's files and folders for the cloud stand-ins; folders kept in memory, file bytes on disk.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tree {
    static final String FOLDER = "application/vnd.google-apps.folder", BINARY = "application/octet-stream";

    /** A file or a folder; a file's bytes are in data (null while it has none). */
    static final class Node {
        final String id;
        final boolean folder;
        final List<Node> children = new ArrayList<>();
        String name, mime;
        Node parent;
        File data;
        long size, modified;

        Node(String id, String name, boolean folder, String mime) {
            this.id = id;
            this.name = name;
            this.folder = folder;
            this.mime = mime;
        }

        /** The path from the root, e.g. "/a/b.txt"; the root's is "". */
        String path() {
            return parent == null ? "" : parent.path() + "/" + name;
        }
    }

    /** The owner's account id and a random user id made for it. */
    final String account, uid = Call.random(8);
    final Node root;
    private final File dir;
    final Map<String, Node> byId = new LinkedHashMap<>();

    Tree(String account, File dir) {
        this.account = account;
        this.dir = dir;
        dir.mkdirs();
        root = add(null, "", true, FOLDER);
    }

    static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The child with that name, compared without case. */
    Node child(Node folder, String name) {
        for (Node n : folder.children) if (n.name.equalsIgnoreCase(name)) return n;
        return null;
    }

    /** The node at a '/'-separated path (case ignored), or null. */
    Node find(String path) {
        Node n = root;
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (!n.folder || (n = child(n, s)) == null) return null;
        }
        return n;
    }

    /** The folder at path, made with its parents as needed; null if a file is in the way. */
    Node mkdirs(String path) {
        Node n = root;
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            Node c = child(n, s);
            if (c == null) c = add(n, s, true, FOLDER);
            else if (!c.folder) return null;
            n = c;
        }
        return n;
    }

    Node add(Node parent, String name, boolean folder, String mime) {
        Node n = new Node(Call.random(8), name, folder, mime);
        n.modified = System.currentTimeMillis();
        n.parent = parent;
        if (parent != null) parent.children.add(n);
        byId.put(n.id, n);
        return n;
    }

    /** Saves a request body to a new file of this tree's folder, not yet part of the tree. */
    File receive(InputStream in) throws IOException {
        File f = File.createTempFile("upload", ".bin", dir);
        try (in; OutputStream out = new FileOutputStream(f)) {
            in.transferTo(out);
        } catch (IOException e) {
            f.delete();
            throw e;
        }
        return f;
    }

    /** Makes data the content of the file named name in parent, which is made if missing. */
    Node store(Node parent, String name, File data) {
        Node n = child(parent, name);
        return store(n != null ? n : add(parent, name, false, BINARY), data);
    }

    Node store(Node n, File data) {
        if (n.data != null) n.data.delete();
        n.data = data;
        n.size = data.length();
        n.modified = System.currentTimeMillis();
        return n;
    }

    /** Bytes stored in all files. */
    long used() {
        long used = 0;
        for (Node n : byId.values()) used += n.size;
        return used;
    }

    /** Bytes stored in a file or under a folder. */
    long size(Node n) {
        long size = n.size;
        for (Node c : n.children) size += size(c);
        return size;
    }

    void delete(Node n) {
        for (Node c : new ArrayList<>(n.children)) delete(c);
        if (n.data != null) n.data.delete();
        byId.remove(n.id);
        if (n.parent != null) n.parent.children.remove(n);
    }

    Node copy(Node src, Node parent, String name) throws IOException {
        Node n = add(parent, name, src.folder, src.mime);
        if (src.data != null) {
            File f = File.createTempFile("copy", ".bin", dir);
            Files.copy(src.data.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            store(n, f);
        }
        for (Node c : new ArrayList<>(src.children)) copy(c, n, c.name);
        return n;
    }

    void move(Node n, Node parent, String name) {
        n.parent.children.remove(n);
        n.parent = parent;
        parent.children.add(n);
        n.name = name;
    }

    InputStream open(Node n) throws IOException {
        return n.data == null ? InputStream.nullInputStream() : new FileInputStream(n.data);
    }
}
