/*
 * Lists a folder and returns all its entries, across every page, in one CloudFolderIterator. With
 * no cursor the request posts the folder path. With a cursor the URL gains /continue and the
 * a(OutputStream) override sends the cursor instead. The listener turns each reply entry into a
 * DropboxEntry. While has_more is true it runs a new ListFolderRequest with the next cursor from
 * inside itself, so later pages are fetched recursively and appended after earlier ones. The path
 * and cursor fields feed the body, and error carries any failure out to be thrown.
 */
package com.alrero.mobile.dropbox.request;

import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudFolderIterator;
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
import java.util.Vector;

public class ListFolderRequest extends ApiRequest {
    private Exception error = null;

    private String path = "";
    private String cursor = "";

    public ListFolderRequest(){
        super("https://api.dropboxapi.com/2/files/list_folder", true);
    }

    public CloudFolderIterator listFolder(final String folderPath, final String token) throws CloudException {
        // An empty cursor makes the first page come from the folder path.
        return listFolder(folderPath,token,"");
    }


    public CloudFolderIterator listFolder(final String folderPath, final String token, String cursor)
            throws CloudException {
        this.b("Authorization", "Bearer " + token);
        this.d("application/json");

        final Vector children = new Vector();

        String url = super.J();
        // A null or empty cursor leaves the field as it is; a new instance starts with it empty,
        // so its body sends the path.
        if(cursor != null && !cursor.equals("")){
            this.cursor = cursor;
            // Appends /continue to the URL that super.J() returns before it is set with f.
            url += "/continue";
        }
        this.f(url);
        this.path = folderPath;

        this.a(new b_2() {
            @Override
            public void a(a_2 evt) {
                n response = (n) evt;

                if (response.b() != null) {
                    response.k();
                    error = response.b();
                }else{
                    Hashtable object = (Hashtable)response.e();
                    Vector entries = (Vector)object.get("entries");

                    // A reply without entries throws a NullPointerException here, inside the
                    // listener.
                    for(int i = 0; i < entries.size(); i++){
                        DropboxEntry child = new DropboxEntry();

                        Hashtable entry = (Hashtable)entries.get(i);

                        String path = (String)entry.get("path_display");
                        // id takes the entry's name value, and it is passed with path to build the
                        // parent id below.
                        String id = (String)entry.get("name");
                        boolean isFolder = ("folder".equals((String)entry.get(".tag")));

                        child.setName(path);
                        child.setParentPath(path);
                        child.setFolder(isFolder);
                        child.setId(id);
                        child.setParentId(com.codename1.r.h.a(path, id,""));

                        children.add(child);
                    }

                    // Boolean.parseBoolean is true only for the text true, in any letter case, so
                    // any other value, including null, ends the paging.
                    boolean has_more = Boolean.parseBoolean((String)object.get("has_more"));
                    String newCursor = (String)object.get("cursor");
                    if(has_more){
                        try {
                            // The next page comes from a request of its own, and its entries join
                            // this page's.
                            CloudFolderIterator more = new ListFolderRequest().listFolder(folderPath, token, newCursor);
                            while (more.hasNext()) {
                                children.add(more.next());
                            }
                        } catch (CloudException e) {
                            // A page that fails fails the whole listing.
                            error = e;
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        if (this.retryHandler != null) {
            this.c(retryHandler);
        }
        o.g().a(ListFolderRequest.this);

        if (error != null) {
            throw new CloudException(error.getMessage());
        }
        // The iterator holds the first page's entries followed by those of later pages, so a page
        // of 3 with has_more true and a second page of 2 gives 5 entries.
        return CloudFolderIterator.create(folderPath, children);
    }

    @Override
    protected void a(OutputStream os) throws IOException {
        String content ="";

        // The same test as in listFolder picks the body, so the URL and the body always agree on
        // first page or continuation.
        if(cursor != null && !cursor.equals("")){
            content += "{\n";
            content += "\"cursor\": ";
            content += "\""+cursor+"\"";
            content += "\n}";

        }else{
            // Example body: {"path": "\/Photos","include_deleted": false}
            content += "{\n";
            content += "\"path\": ";
            content += JSONObject.quote(path);
            content += ",";
            content += "\"include_deleted\": ";
            content += "false";
            content += "\n}";
        }
        os.write(content.getBytes());
    }
}
