package com.alrero.mobile.cloud.drive.request;

import com.alrero.mobile.backup2.StringUtils;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.common.ApiRequest;
import com.alrero.mobile.core.common.FileEntry;
import com.codename1.g.t;
import com.codename1.h.f;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Finds a file or folder by name in a Google Drive folder, or makes one there. Each instance runs
 * one call.
 */
public class DriveMetadataRequest extends ApiRequest {
    public static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    private static final String FILES = "https://www.googleapis.com/drive/v3/files";
    private String body = "";

    public DriveMetadataRequest() {
        super(FILES, false);
    }

    /** The file or folder called name in the folder parentId (not trashed), or null when there is none. */
    public FileEntry find(String parentId, String name, String token) throws CloudException {
        // Drive query strings escape \ and ' with a backslash.
        String q = "name = '" + StringUtils.replace(StringUtils.replace(name, "\\", "\\\\"), "'", "\\'")
                + "' and '" + parentId + "' in parents and trashed = false";
        f(FILES + "?q=" + t.a(q) + "&fields=files(id,name,mimeType,size,modifiedTime,parents)");
        Vector files = (Vector) call(token).get("files");
        return files == null || files.isEmpty() ? null : toEntry((Hashtable) files.get(0));
    }

    /** Makes a folder, or the metadata of an empty file, called name in the folder parentId. */
    public FileEntry create(String parentId, String name, boolean folder, String token) throws CloudException {
        a(true);
        d("application/json");
        body = "{\"name\":" + quote(name) + ",\"parents\":[" + quote(parentId) + "],\"mimeType\":"
                + quote(folder ? FOLDER_TYPE : "application/octet-stream") + "}";
        FileEntry entry = toEntry(call(token));
        if (entry.getId() == null) {
            throw new CloudException("Google Drive gave no id for " + name);
        }
        return entry;
    }

    private static String quote(String text) {
        return "\"" + StringUtils.replace(StringUtils.replace(text, "\\", "\\\\"), "\"", "\\\"") + "\"";
    }

    private static FileEntry toEntry(Hashtable file) {
        FileEntry entry = new FileEntry();
        entry.setId((String) file.get("id"));
        entry.setName((String) file.get("name"));
        entry.setFolder(FOLDER_TYPE.equals(file.get("mimeType")));
        // Drive sends the size as a string, e.g. "2048".
        if (file.get("size") != null) {
            entry.setSize((long) Double.parseDouble(file.get("size").toString()));
        }
        Vector parents = (Vector) file.get("parents");
        if (parents != null && !parents.isEmpty()) {
            entry.setParentId((String) parents.get(0));
        }
        String modified = (String) file.get("modifiedTime");
        if (modified != null && modified.length() >= 19) {
            try {
                // e.g. 2015-05-12T15:50:38.000Z, read to the seconds, in UTC.
                entry.setModifiedDate(new f("yyyy-MM-dd'T'HH:mm:ss").b(modified.substring(0, 19)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return entry;
    }

    @Override
    protected void a(OutputStream os) throws IOException {
        os.write(body.getBytes("UTF-8"));
    }
}
