/*
 * Looks up one path and returns it as a DropboxEntry. The root, given as an empty string or "/",
 * is answered locally as a folder without any request. Other paths go in a JSON body that the
 * a(OutputStream) override builds from the path field. The listener fills the entry from
 * path_display and .tag, plus client_modified for files. A failure in the reply, or any exception
 * while parsing it, is kept in error and thrown as a CloudException after the request returns.
 */
package com.alrero.mobile.dropbox.request;

import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.common.ApiRequest;
import com.alrero.mobile.dropbox.model.DropboxEntry;
import com.codename1.g.n;
import com.codename1.g.o;
import com.codename1.h.f;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;

public class GetMetadataRequest extends ApiRequest {
    private Exception error = null;
    private String path = "";

    public GetMetadataRequest() {
        super("https://api.dropboxapi.com/2/files/get_metadata", true);
    }

    public DropboxEntry getMetadata(String path, String token)
            throws CloudException{

        super.J();
        // The body writer reads this field, so it is set before the request is submitted.
        this.path = path;
        final DropboxEntry entry = new DropboxEntry();

        // A null path throws a NullPointerException here, so callers must pass a string.
        if(path.equals("") || path.equals("/")) {
            entry.setName(this.path);
            entry.setParentPath(this.path);
            entry.setFolder(true);
        }else {

            b("Authorization", "Bearer " + token);
            d("application/json");

            this.a(new b_2() {

                @Override
                public void a(a_2 evt) {

                    try {
                        n response = (n) evt;
                        // Only a Hashtable reply is parsed. Any other reply type leaves the entry
                        // unfilled and error unset, so the method returns an entry whose name is
                        // null.
                        if (response.e() instanceof Hashtable) {
                            if (response.b() != null) {
                                response.k();
                                error = response.b();
                            } else {
                                // The cast is unchecked, so a field that is not a String throws
                                // ClassCastException at its assignment below, and the catch block
                                // turns that into error.
                                Hashtable<String, String> object = (Hashtable<String, String>) response.e();

                                String path_display = object.get("path_display");
                                String entryType = object.get(".tag");
                                String clientModified = object.get("client_modified");
                                String isDeleted = object.get(".tag");

                                if (isDeleted == null || "".equals(isDeleted) || !Boolean.parseBoolean(isDeleted)) {
                                    boolean isFolder = ("folder".equals(entryType));

                                    //update entry object
                                    entry.setName(path_display);
                                    entry.setParentPath(path_display);
                                    entry.setFolder(isFolder);
                                    // Only files get a modified date; folders and files without
                                    // client_modified keep a null date.
                                    if (clientModified != null && !isFolder) {
                                        f dateFormat = new f("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                        Date date = dateFormat.b(clientModified);

                                        entry.setModifiedDate(date);
                                    }
                                }
                            }
                        } else {
                            if (response.e() instanceof String) {
                                String reply = (String)response.e();
                                if(reply != null && reply.equals("404")) {
                                }
                            }
                        }
                    } catch (Exception ee) {
                        // Storing the exception makes a parse failure surface as a CloudException
                        // instead of being lost inside the listener.
                        error = ee;
                        ee.printStackTrace();
                    }

                }
            });

            if (this.retryHandler != null) {
                this.c(retryHandler);
            }

            o.g().a(this);
            if (error != null) {
                throw new CloudException(error.getMessage());
            }

        }
        return entry;
    }
    @Override
    protected void a(OutputStream os) throws IOException {
        String content = "";

        content += "{\n";
        content += "\"path\": ";
        content += JSONObject.quote(path);
        content += ",";
        content += "\"include_deleted\": ";
        // include_deleted is always false, so the same body is sent for every looked-up path.
        content += "false";
        content += "\n}";
        os.write(content.getBytes());
    }

}
