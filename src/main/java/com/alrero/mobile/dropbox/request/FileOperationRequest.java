/*
 * Runs one Dropbox file call, chosen by an Operation constant whose name ends the request URL, and
 * returns the entry it reports. execute stores the two paths in fields, attaches a listener that
 * reads the reply's metadata object into a new DropboxEntry, submits the request, and throws a
 * CloudException if the listener stored a failure. The a(OutputStream) override then builds the
 * JSON body from those same fields. A null or empty source path gives a body with only path, and
 * the two-argument execute relies on that.
 */
package com.alrero.mobile.dropbox.request;

import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.common.ApiRequest;
import com.alrero.mobile.dropbox.model.DropboxEntry;
import com.codename1.g.n;
import com.codename1.g.o;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class FileOperationRequest extends ApiRequest {
    private Exception error = null;

    public enum Operation{
        create_folder_v2, delete_v2, move_v2, copy_v2
    }

    private FileOperationRequest.Operation operation;
    private String fromPath = "";
    private String toPath = "";

    public FileOperationRequest(FileOperationRequest.Operation operation)
    {
        super("https://api.dropboxapi.com/2/files/"+operation.name(), true);
        this.operation = operation;
    }

    public DropboxEntry execute(String from_path, final String to_path, final String token) throws CloudException
    {
        this.b("Authorization", "Bearer " + token);
        this.d("application/json");

        final DropboxEntry target = new DropboxEntry();
        this.fromPath = from_path;
        this.toPath = to_path;


        this.a(new b_2() {
            @Override
            public void a(a_2 evt) {
                n response = (n) evt;

                if (response.b() != null) {
                    response.k();
                    error = response.b();
                }else{
                    // Name and parent path both receive the metadata's path_display, and only a
                    // .tag of folder sets the folder flag; a reply without metadata throws inside
                    // the listener.
                    Hashtable object = (Hashtable)((Hashtable)response.e()).get("metadata");

                    String path_display = (String)object.get("path_display");
                    boolean isFolder = ("folder".equals((String)object.get(".tag")));

                    target.setName(path_display);
                    target.setParentPath(path_display);
                    target.setFolder(isFolder);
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

        // Returns null instead of an entry when the name is missing or empty, which includes a
        // reply whose path_display is absent.
        if(target.getName() != null && !target.getName().equals(""))
            return target;
        return null;
    }


    /**
     * Passes a null source, so the body carries only the single path, which suits operations that
     * take one path.
     */
    public DropboxEntry execute(String to_path, String token) throws CloudException {

        return execute(null, to_path, token);

    }

    @Override
    protected void a(OutputStream os) throws IOException {
        String content = "";

        // The body is assembled by hand, and JSONObject.quote adds the surrounding quotes and
        // escapes to each path.
        content += "{\n";

        //without a source path, only the target path is sent
        if(this.fromPath == null || this.fromPath.equals("")) {
            content += "\"path\": ";
            content += JSONObject.quote(this.toPath);
        }else{
            // Example body: {"from_path": "\/a","to_path": "\/b"}
            content += "\"from_path\": ";
            content += JSONObject.quote(this.fromPath);
            content += ",";
            content += "\"to_path\": ";
            content += JSONObject.quote(this.toPath);
        }

        content += "\n}";

        os.write(content.getBytes());
    }
}
