package com.alrero.mobile.onedrive.api;

import com.alrero.mobile.backup2.StringUtils;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.common.ApiRequest;
import com.alrero.mobile.core.common.FileEntry;
import com.codename1.h.f;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Reads the metadata of a OneDrive item, deletes it, or makes a folder in a OneDrive folder. Each instance runs
 * one call.
 */
public class OneDriveItemRequest extends ApiRequest {
    private Hashtable reply = null;
    private String body = "";

    /** url: the item (GET) or the parent's children (folder creation), e.g. .../drive/root:/AlreRo:/children */
    public OneDriveItemRequest(String url) {
        super(url, false);
    }

    /** The item, or null when there is none (404). */
    public FileEntry get(String token) throws CloudException {
        if (!execute(token, "HTTP 404")) {
            return null;
        }
        FileEntry entry = new FileEntry();
        entry.setId((String) reply.get("id"));
        entry.setName((String) reply.get("name"));
        entry.setFolder(reply.get("folder") != null);
        if (reply.get("size") != null) {
            entry.setSize((long) Double.parseDouble(reply.get("size").toString()));
        }
        String modified = (String) reply.get("lastModifiedDateTime");
        if (modified != null && modified.length() >= 19) {
            try {
                // e.g. 2015-05-12T15:50:38Z, read to the seconds, in UTC.
                entry.setModifiedDate(new f("yyyy-MM-dd'T'HH:mm:ss").b(modified.substring(0, 19)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return entry;
    }

    /** Makes the folder called name; false when it was there already (409). */
    public boolean createFolder(String name, String token) throws CloudException {
        a(true);
        d("application/json");
        body = "{\"name\":\"" + StringUtils.replace(StringUtils.replace(name, "\\", "\\\\"), "\"", "\\\"")
                + "\",\"folder\":{},\"@microsoft.graph.conflictBehavior\":\"fail\"}";
        return execute(token, "HTTP 409");
    }

    /** Deletes the item. */
    public void delete(String token) throws CloudException {
        b("DELETE");
        call(token);
    }

    /** Runs the call: true with a reply, false when the error is the expected one, else throws. */
    private boolean execute(String token, String expected) throws CloudException {
        try {
            reply = call(token);
            return true;
        } catch (CloudException e) {
            if (e.getMessage() != null && e.getMessage().indexOf(expected) != -1) {
                return false;
            }
            throw e;
        }
    }

    @Override
    protected void a(OutputStream os) throws IOException {
        os.write(body.getBytes("UTF-8"));
    }
}
