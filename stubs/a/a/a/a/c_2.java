// Stand-in for the obfuscated request-body writer: a JSON object, handing on to org.json.
package a.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;

public class c_2 {
    private final JSONObject object = new JSONObject();

    /** put: a null value is written as JSON null */
    public void a(String key, String value) throws b_2 {
        try {
            object.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new b_2(e.getMessage());
        }
    }

    /** write */
    public void a(Writer w) throws b_2 {
        try {
            w.write(object.toString());
        } catch (IOException e) {
            throw new b_2(e.getMessage());
        }
    }
}
